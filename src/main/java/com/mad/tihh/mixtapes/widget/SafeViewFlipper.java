package com.mad.tihh.mixtapes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper whose detach swallows exceptions thrown by the superclass.
 */
public class SafeViewFlipper extends ViewFlipper {

    public SafeViewFlipper(final Context context) {
        super(context);
    }

    public SafeViewFlipper(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // If the superclass throws, flipping is still stopped.
        try {
            super.onDetachedFromWindow();
        }
        catch (final Exception ignored){
            stopFlipping();
        }
    }
}
