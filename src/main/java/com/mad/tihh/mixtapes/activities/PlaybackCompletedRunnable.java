/*
 * Posted from the service listener's onTrackChanged: it hides the loading state, refreshes the UI,
 * then passes the controller's position, track title, artist name and image URL to
 * updateNowPlaying.
 */
package com.mad.tihh.mixtapes.activities;

import com.mad.tihh.mixtapes.services.PlaybackController;

final class PlaybackCompletedRunnable implements Runnable {
    final PlaybackServiceListener listener;

    PlaybackCompletedRunnable(PlaybackServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        PlayerBaseActivity.hideTrackLoading(listener.activity);
        listener.activity.refreshUi();

        // Values are read from PlaybackController when this runs, not when it was posted.
        int position = PlaybackController.getPlaybackPositionMin();
        String trackUri = PlaybackController.getTrackTitle();
        String artistName = PlaybackController.getArtistName();
        String trackTitle = PlaybackController.getImageUrl();
        PlaybackController.getPlaylistName();
        listener.activity.updateNowPlaying(position, trackUri, artistName, trackTitle);
    }
}
