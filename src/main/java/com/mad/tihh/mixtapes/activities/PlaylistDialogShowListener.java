package com.mad.tihh.mixtapes.activities;

import android.content.DialogInterface;
import android.support.v7.a.h;

// Listener to configure dialog when it shows
final class PlaylistDialogShowListener implements DialogInterface.OnShowListener {
    final PlayerBaseActivity activity;
    final h dialog;

    PlaylistDialogShowListener(PlayerBaseActivity activity, h dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Wired in onShow, once the dialog is displayed. The attached listener confirms the action and
     * then cancels the dialog.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        dialog.a.n.setOnClickListener(new PlaylistDialogCancelClickListener(this));
    }
}
