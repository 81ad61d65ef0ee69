/*
 * Touch listener whose onTouch returns true for every event, marking each one as handled so the
 * view it is attached to swallows all touches.
 */
package com.mad.tihh.mixtapes.activities;

import android.view.MotionEvent;
import android.view.View;

// Consume all touch events
final class ConsumeTouchListener implements View.OnTouchListener {
    final PlayerBaseActivity activity;

    ConsumeTouchListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
