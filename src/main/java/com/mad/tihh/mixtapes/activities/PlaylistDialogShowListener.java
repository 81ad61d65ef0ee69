/*
 * Once the dialog shows, its positive button gets a listener that opens the app settings through
 * the activity and then cancels the dialog; replacing it after show bypasses AlertDialog's own
 * dismissal.
 */
package com.mad.tihh.mixtapes.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

// Listener to configure dialog when it shows
final class PlaylistDialogShowListener implements DialogInterface.OnShowListener {
    final PlayerBaseActivity activity;
    final AlertDialog dialog;

    PlaylistDialogShowListener(PlayerBaseActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PlaylistDialogCancelClickListener(this));
    }
}
