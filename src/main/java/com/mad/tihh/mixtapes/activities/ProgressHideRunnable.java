package com.mad.tihh.mixtapes.activities;

final class ProgressHideRunnable implements Runnable {
    final PlayerBaseActivity activity;

    ProgressHideRunnable(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Skipped when the button is null. The enabled check avoids a redundant setEnabled before
        // g().
        if (activity.playPauseButton != null) {
            if (activity.playPauseButton.isEnabled()) {
                activity.playPauseButton.setEnabled(false);
            }
            activity.playPauseButton.g();
        }
    }
}
