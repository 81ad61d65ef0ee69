/*
 * Animation callbacks that make the activity's sliding panel visible when an animation starts and
 * fully opaque when it ends, matching the panel being left invisible at alpha 0 after a collapse.
 */
package com.mad.tihh.mixtapes.activities;

import android.view.View;
import android.view.animation.Animation;

// Animation listener for panel transitions
final class PanelAnimationListener implements Animation.AnimationListener {
    final PlayerBaseActivity activity;

    PanelAnimationListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Any exception, such as from a missing panel, is dropped so the animation carries on.
        try {
            activity.slidingPanel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        try {
            activity.slidingPanel.setAlpha(1.0f);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // Not used
    }
}
