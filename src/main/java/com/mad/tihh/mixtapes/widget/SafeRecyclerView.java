/*
 * A RecyclerView that swallows any exception thrown while intercepting or handling touch events.
 */
package com.mad.tihh.mixtapes.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SafeRecyclerView extends RecyclerView {

    public SafeRecyclerView(final Context context) {
        super(context);
    }

    public SafeRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Defaults to true, so if the superclass throws, the event counts as intercepted and is
        // not passed on to children.
        boolean result = true;
        try {
            result = super.onInterceptTouchEvent(ev);
        }
        catch (final Exception ignored){}
        return result;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        // In the same way, a failed onTouchEvent still reports the event as consumed.
        boolean result = true;
        try {
            result = super.onTouchEvent(e);
        }
        catch (final Exception ignored){}
        return result;
    }
}
