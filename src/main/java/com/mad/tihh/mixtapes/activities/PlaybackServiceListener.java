/*
 * Receives playback service callbacks and turns them into UI work: most events wrap their
 * arguments in a Runnable posted to the activity's delayedHandler, while progress ticks are first
 * cut to whole seconds and posted only when the second changes. The posted runnables read and
 * write shared activity fields such as totalSeconds, currentSeconds and the loading widgets.
 */
package com.mad.tihh.mixtapes.activities;

import com.mad.tihh.mixtapes.services.AudioServiceCallbackStub;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

// Playback service callback
final class PlaybackServiceListener extends AudioServiceCallbackStub {
    final PlayerBaseActivity activity;

    PlaybackServiceListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTrackCompleted(String uri, String trackTitle, String album, String albumArtUri, int duration, String artist) {
        // These two calls run outside the try, so a failed post skips only the now-playing update.
        activity.schedulePlaybackStateUpdate();
        activity.scheduleProgressShow();

        try {
            activity.delayedHandler.post(new PlaybackStartedRunnable(this, trackTitle, uri));
        } catch (Exception e) {
        }
    }

    @Override
    public final void onWakeLockReleased() {
        // Not used
    }

    @Override
    public final void onTrackChanged(String uri, String trackTitle, String album, String albumArtUri, int duration, String artist) {
        try {
            activity.delayedHandler.post(new PlaybackCompletedRunnable(this));
        } catch (Exception e) {
        }
    }

    @Override
    public final void onNextTrack(String uri, String trackTitle, String album, String albumArtUri, int duration, String artist) {
        try {
            activity.delayedHandler.post(new PlaybackResumedRunnable(this, trackTitle, uri));
        } catch (Exception e) {
        }
    }

    @Override
    public final void onProgressChanged(int progress, int totalDuration) {
        // Durations arrive in milliseconds and are cut to whole seconds by integer division; for
        // example 215900 ms gives 215.
        if (activity.totalSeconds != (totalDuration / 1000)) {
            activity.totalSeconds = (totalDuration / 1000);
        }

        // A tick is posted only when its second differs from currentSeconds, is above 0 and a
        // total is known, so 999 ms (second 0) posts nothing.
        if (activity.currentSeconds != progress / 1000 &&
                progress / 1000 > 0 && activity.totalSeconds > 0) {
            try {
                activity.delayedHandler.post(new ProgressUpdateRunnable(this, progress));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            activity.currentSeconds = progress / 1000;
        }
    }

    @Override
    public final void onMetaChanged(boolean active, String albumArtUri, String albumArtist) {
        try {
            activity.delayedHandler.post(new LoadingStateRunnable(this, active, albumArtist, albumArtUri));
        } catch (Exception e) {
        }
    }

    @Override
    public final void onServiceStarted(boolean isFavorite) {
        // Not used
    }

    @Override
    public final void onShuffleChanged(boolean enabled) {
        // Not used
    }

    @Override
    public final void onRepeatChanged(boolean repeatEnabled) {
        // Not used
    }

    @Override
    public final void onLoadingStarted() {
        // Unlike the other events this calls resetPlaybackState directly instead of posting it to
        // delayedHandler.
        PlayerBaseActivity.resetPlaybackState(activity);
    }
}
