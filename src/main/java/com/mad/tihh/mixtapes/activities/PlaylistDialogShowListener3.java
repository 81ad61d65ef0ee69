package com.mad.tihh.mixtapes.activities;

import android.content.DialogInterface;
import android.support.v7.a.h;

// Listener to configure dialog when it shows
final class PlaylistDialogShowListener3 implements DialogInterface.OnShowListener {
    final PlayerBaseActivity activity;
    final h dialog;

    PlaylistDialogShowListener3(PlayerBaseActivity activity, h dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Runs once the dialog is shown. The attached listener confirms the action, then cancels
        // the dialog.
        dialog.a.n.setOnClickListener(new PlaylistDialogCancelClickListener2(this));
    }
}
