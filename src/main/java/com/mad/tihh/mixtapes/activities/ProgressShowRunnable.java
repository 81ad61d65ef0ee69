/*
 * Re-enables the activity's fab and shows it if hidden, but only while panelHidden is false, so it
 * stays hidden while the mini controls have slid away.
 */
package com.mad.tihh.mixtapes.activities;

final class ProgressShowRunnable implements Runnable {
    final PlayerBaseActivity activity;

    ProgressShowRunnable(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.fab != null) {
            if (!activity.fab.isEnabled()) {
                activity.fab.setEnabled(true);
            }
            if (activity.fab.isOrWillBeHidden() && !activity.panelHidden) {
                activity.fab.show();
            }
        }
    }
}
