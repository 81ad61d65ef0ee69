/*
 * Posted from onTrackCompleted with a title and URI: it sets the background container's visibility
 * from the controller's image URL, reports the track to onNowPlayingChanged, shows the loading
 * state, refreshes the now-playing views from PlaybackController and marks the track in the queue
 * list with 0 as first argument.
 */
package com.mad.tihh.mixtapes.activities;

import android.text.TextUtils;
import android.view.View;

import com.mad.tihh.mixtapes.services.PlaybackController;

final class PlaybackStartedRunnable implements Runnable {
    final PlaybackServiceListener listener;
    final String title;
    final String uri;

    PlaybackStartedRunnable(PlaybackServiceListener listener, String title, String uri) {
        this.listener = listener;
        this.title = title;
        this.uri = uri;
    }

    @Override
    public final void run() {
        if (listener.activity.backgroundLayout != null) {
            // The container hides only for a non-empty image URL not starting with "http"; an
            // empty or http URL keeps it visible.
            if (!TextUtils.isEmpty(PlaybackController.getImageUrl()) &&
                    !PlaybackController.getImageUrl().startsWith("http")) {
                listener.activity.backgroundLayout.setVisibility(View.GONE);
            } else {
                listener.activity.backgroundLayout.setVisibility(View.VISIBLE);
            }
        }

        listener.activity.onNowPlayingChanged(title, uri);
        // Unlike the resumed and completed runnables, this one shows the loading state rather than
        // hiding it.
        PlayerBaseActivity.showTrackLoading(listener.activity);
        listener.activity.refreshUi();

        int position = PlaybackController.getPlaybackPositionMin();
        String trackUri = PlaybackController.getTrackTitle();
        String artistName = PlaybackController.getArtistName();
        String trackTitle = PlaybackController.getImageUrl();
        PlaybackController.getPlaylistName();
        listener.activity.updateNowPlaying(position, trackUri, artistName, trackTitle);

        try {
            if (listener.activity.queueAdapter != null) {
                // Exceptions from the adapter are swallowed, so a queue that cannot be updated
                // leaves the other changes in place.
                listener.activity.queueAdapter.setNowPlaying(0, uri, title);
            }
        } catch (Exception e) {
        }
    }
}
