package com.mad.tihh.mixtapes.activities;

import android.view.View;

// Dialog button: runs the confirmed action, then cancels the dialog
final class PlaylistDialogCancelClickListener4 implements View.OnClickListener {
    final PlaylistDialogShowListener5 parent;

    PlaylistDialogCancelClickListener4(PlaylistDialogShowListener5 parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // The confirm action comes first; cancelling the dialog follows it.
        parent.activity.openAppSettings();
        parent.dialog.cancel();
    }
}
