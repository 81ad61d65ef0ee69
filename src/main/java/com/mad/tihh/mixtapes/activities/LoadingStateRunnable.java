/*
 * Runs on the activity's handler after a meta change from the playback service: it forwards the
 * active flag, album artist and art URI to onPlayStateChanged, then starts the loading spinner
 * when active or resets it when not.
 */
package com.mad.tihh.mixtapes.activities;

import com.mad.tihh.mixtapes.widget.MaterialProgress;

final class LoadingStateRunnable implements Runnable {
    final PlaybackServiceListener listener;
    final boolean active;
    final String albumArtist;
    final String albumArtUri;

    LoadingStateRunnable(PlaybackServiceListener listener, boolean active,
               String albumArtist, String albumArtUri) {
        this.listener = listener;
        this.active = active;
        this.albumArtist = albumArtist;
        this.albumArtUri = albumArtUri;
    }

    @Override
    public final void run() {
        listener.activity.onPlayStateChanged(active, albumArtist, albumArtUri);
        if (listener.activity.loadingProgress != null) {
            if (active) {
                listener.activity.loadingProgress.startSpinning();
            } else {
                // Resetting stops spinning and sets both current and target progress to 0;
                // invalidate() asks the widget to redraw so the cleared ring shows at once.
                MaterialProgress loadingIndicator = listener.activity.loadingProgress;
                loadingIndicator.spinning = false;
                loadingIndicator.currentProgress = 0.0f;
                loadingIndicator.targetProgress = 0.0f;
                loadingIndicator.invalidate();
            }
        }
    }
}
