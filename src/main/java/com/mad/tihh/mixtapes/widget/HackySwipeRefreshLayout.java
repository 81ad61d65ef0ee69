package com.mad.tihh.mixtapes.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SwipeRefreshLayout whose touch handlers swallow exceptions thrown by the superclass.
 */
public class HackySwipeRefreshLayout extends SwipeRefreshLayout {

    public HackySwipeRefreshLayout(final Context context) {
        super(context);
    }

    public HackySwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // If the superclass throws, the event is left to the children.
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        }
        catch (final Exception ignored){}
        return result;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        }
        catch (final Exception ignored){}
        return result;
    }
}
