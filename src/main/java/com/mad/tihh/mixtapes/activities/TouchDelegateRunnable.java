/*
 * Enlarges a target view's touch area by 320 px above and below and installs it on the container
 * as its touch delegate. Example: a hit rect from 100 to 148 becomes -220 to 468.
 */
package com.mad.tihh.mixtapes.activities;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

final class TouchDelegateRunnable implements Runnable {
    final PlayerBaseActivity activity;
    final View target; // view whose touch area is enlarged
    final int extraPadding; // extra touch area above and below, in pixels
    final View container;

    TouchDelegateRunnable(PlayerBaseActivity activity, View target, View container) {
        this.activity = activity;
        this.target = target;
        this.extraPadding = 320;
        this.container = container;
    }

    @Override
    public final void run() {
        final Rect bounds = new Rect();
        // getHitRect gives bounds in the parent's coordinates, which TouchDelegate treats as the
        // container's, so the target must already be laid out.
        target.getHitRect(bounds);
        bounds.top -= extraPadding;
        bounds.bottom += extraPadding;

        container.setTouchDelegate(new TouchDelegate(bounds, target));
    }
}
