package com.mad.tihh.mixtapes.activities;

final class ProgressShowRunnable implements Runnable {
    final PlayerBaseActivity activity;

    ProgressShowRunnable(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.playPauseButton != null) {
            if (activity.playPauseButton.e()) {
                activity.playPauseButton.f();
            }
            // Re-enables the button that ProgressHideRunnable disables.
            if (!activity.playPauseButton.isEnabled()) {
                activity.playPauseButton.setEnabled(true);
            }
            // Skipped while panelHidden is true, which PanelSlideListener sets once the mini
            // controls are GONE.
            if (activity.playPauseButton.d() && !activity.panelHidden) {
                activity.playPauseButton.c();
            }
        }
    }
}
