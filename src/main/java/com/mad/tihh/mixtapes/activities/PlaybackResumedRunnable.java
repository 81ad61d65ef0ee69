/*
 * Posted from onNextTrack with the new track's title and URI: it reports them to
 * onTrackMetadataChanged, hides the loading state, refreshes the now-playing views from
 * PlaybackController and marks the track in the queue list.
 */
package com.mad.tihh.mixtapes.activities;

import com.mad.tihh.mixtapes.services.PlaybackController;

final class PlaybackResumedRunnable implements Runnable {
    final PlaybackServiceListener listener;
    final String title;
    final String uri;

    PlaybackResumedRunnable(PlaybackServiceListener listener, String title, String uri) {
        this.listener = listener;
        this.title = title;
        this.uri = uri;
    }

    @Override
    public final void run() {
        listener.activity.onTrackMetadataChanged(title, uri);
        PlayerBaseActivity.hideTrackLoading(listener.activity);
        listener.activity.refreshUi();

        int position = PlaybackController.getPlaybackPositionMin();
        String trackUri = PlaybackController.getTrackTitle();
        String artistName = PlaybackController.getArtistName();
        String trackTitle = PlaybackController.getImageUrl();
        PlaybackController.getPlaylistName();
        listener.activity.updateNowPlaying(position, trackUri, artistName, trackTitle);

        try {
            if (listener.activity.queueAdapter != null) {
                // The first argument is 1 here and 0 in PlaybackStartedRunnable; an adapter
                // failure is swallowed, leaving the other updates in place.
                listener.activity.queueAdapter.setNowPlaying(1, uri, title);
            }
        } catch (Exception e) {
        }
    }
}
