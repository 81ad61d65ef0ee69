package com.mad.tihh.mixtapes.activities;

import android.view.View;

import com.mad.tihh.mixtapes.services.PlaybackController;

final class PlayNextClickListener implements View.OnClickListener {
    final PlayerBaseActivity activity;

    PlayNextClickListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The loading state is shown first, then the controller is asked for the next track.
        PlayerBaseActivity.showTrackLoading(activity);
        PlaybackController.next();
    }
}
