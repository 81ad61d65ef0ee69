package com.mad.tihh.mixtapes.activities;

import android.view.View;

import com.mad.tihh.mixtapes.services.PlaybackController;

final class PlayPreviousClickListener implements View.OnClickListener {
    final PlayerBaseActivity activity;

    PlayPreviousClickListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The loading state is shown first, then the controller moves to the previous track.
        PlayerBaseActivity.showTrackLoading(activity);
        PlaybackController.previous();
    }
}
