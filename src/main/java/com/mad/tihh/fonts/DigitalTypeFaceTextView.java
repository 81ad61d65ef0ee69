/*
 * A TextView that, in each of its three constructors, swaps in the typeface held by the FontCache
 * singleton, so views built in code or inflated from layouts all draw with that one font.
 */
package com.mad.tihh.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DigitalTypeFaceTextView extends TextView {

    public DigitalTypeFaceTextView(Context context) {
        super(context);
        setTypeface(FontCache.getInstance(context).typeface);
        // The OR keeps whatever flags the superclass already set and only adds subpixel text
        // positioning.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public DigitalTypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.getInstance(context).typeface);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public DigitalTypeFaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontCache.getInstance(context).typeface);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
