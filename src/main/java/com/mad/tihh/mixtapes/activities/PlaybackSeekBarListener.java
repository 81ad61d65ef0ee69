package com.mad.tihh.mixtapes.activities;

import android.widget.SeekBar;

import com.mad.tihh.mixtapes.services.PlaybackController;

// Seek when the user moves the bar during playback
final class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerBaseActivity activity;

    PlaybackSeekBarListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only on user drags while playing. Progress set by code (fromUser false) and
        // negative positions never seek.
        if (fromUser && PlaybackController.isPlaying() && progress >= 0) {
            PlaybackController.seekTo(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Required by interface, but not used
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Required by interface, but not used
    }
}
