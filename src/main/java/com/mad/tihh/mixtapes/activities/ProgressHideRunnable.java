/*
 * Disables the activity's floating action button if enabled and hides it; with no fab it does
 * nothing.
 */
package com.mad.tihh.mixtapes.activities;

final class ProgressHideRunnable implements Runnable {
    final PlayerBaseActivity activity;

    ProgressHideRunnable(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.fab != null) {
            if (activity.fab.isEnabled()) {
                activity.fab.setEnabled(false);
            }
            activity.fab.hide();
        }
    }
}
