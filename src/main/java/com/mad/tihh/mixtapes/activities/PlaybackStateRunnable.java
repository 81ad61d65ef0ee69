package com.mad.tihh.mixtapes.activities;

import android.view.View;

import com.mad.tihh.mixtapes.services.PlaybackController;

final class PlaybackStateRunnable implements Runnable {
    final PlayerBaseActivity activity;

    PlaybackStateRunnable(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only while buffering, playing or preparing
        if (PlaybackController.isBuffering() || PlaybackController.isPlaying() || PlaybackController.isPreparing()) {
            // Button and flipper updates need both views. When either is null, only updateControls
            // runs.
            if (activity.playPauseButton != null && activity.viewFlipper != null) {
                if (activity.playPauseButton.e()) {
                    activity.playPauseButton.f();
                }

                // Child 1 of the flipper is forced on screen; the checks avoid redundant calls.
                if (activity.viewFlipper.getDisplayedChild() != 1) {
                    activity.viewFlipper.setDisplayedChild(1);
                }

                if (activity.viewFlipper.getVisibility() != View.VISIBLE) {
                    activity.viewFlipper.setVisibility(View.VISIBLE);
                }

                // Always re-enabled here, reversing the disable in ProgressHideRunnable.
                activity.playPauseButton.setEnabled(true);
            }

            activity.updateControls();
        }
    }
}
