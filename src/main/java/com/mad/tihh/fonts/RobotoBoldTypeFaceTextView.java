/*
 * A TextView that, in each of its three constructors, swaps in the typeface from
 * RobotoBoldTypeface.getInstance(context) and adds subpixel text positioning to its paint, so
 * layouts and code get this font without setting it.
 */
package com.mad.tihh.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoBoldTypeFaceTextView extends TextView {
    public RobotoBoldTypeFaceTextView(Context context) {
        super(context);
        setTypeface(RobotoBoldTypeface.getInstance(context).getTypeface());
        // OR-ing into the current flags keeps every paint flag the TextView already set and only
        // adds subpixel positioning.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public RobotoBoldTypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(RobotoBoldTypeface.getInstance(context).getTypeface());
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public RobotoBoldTypeFaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(RobotoBoldTypeface.getInstance(context).getTypeface());
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
