/*
 * Brings the play controls into their playing look while PlaybackController reports buffering,
 * playing or preparing; in any other state it changes nothing.
 */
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
            // The fab is shown and enabled and the play-pause flipper set to child 1 and made
            // visible only when both views exist; showPlayingFlippers still runs when either is
            // missing.
            if (activity.fab != null && activity.playPauseFlipper != null) {
                if (activity.fab.isOrWillBeHidden()) {
                    activity.fab.show();
                }

                if (activity.playPauseFlipper.getDisplayedChild() != 1) {
                    activity.playPauseFlipper.setDisplayedChild(1);
                }

                if (activity.playPauseFlipper.getVisibility() != View.VISIBLE) {
                    activity.playPauseFlipper.setVisibility(View.VISIBLE);
                }

                activity.fab.setEnabled(true);
            }

            activity.showPlayingFlippers();
        }
    }
}
