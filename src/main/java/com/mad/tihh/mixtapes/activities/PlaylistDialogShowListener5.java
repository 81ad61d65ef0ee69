package com.mad.tihh.mixtapes.activities;

import android.content.DialogInterface;
import android.support.v7.a.h;

// Listener to configure dialog when it shows
final class PlaylistDialogShowListener5 implements DialogInterface.OnShowListener {
    final PlayerBaseActivity activity;
    final h dialog;

    PlaylistDialogShowListener5(PlayerBaseActivity activity, h dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Set up on show. The attached listener first runs the confirm action and then cancels the
        // dialog.
        dialog.a.n.setOnClickListener(new PlaylistDialogCancelClickListener4(this));
    }
}
