/*
 * Turns user moves of the position widget into seeks: it cancels any running progress animation so
 * it stops moving the bar, then seeks only while playing and for non-negative positions; changes
 * not from the user are ignored.
 */
package com.mad.tihh.mixtapes.activities;

import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.widget.PositionToggleListener;

final class SeekChangeListener implements PositionToggleListener {
    final PlayerBaseActivity activity;

    SeekChangeListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPositionToggled(int progress, boolean fromUser) {
        if (fromUser) {
            if (activity.progressAnimator != null) {
                try {
                    activity.progressAnimator.cancel();
                } catch (Exception e) {
                }
            }
            if (PlaybackController.isPlaying() && progress >= 0) {
                PlaybackController.seekTo(progress);
            }
        }
    }
}
