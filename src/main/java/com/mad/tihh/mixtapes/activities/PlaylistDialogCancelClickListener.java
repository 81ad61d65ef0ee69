package com.mad.tihh.mixtapes.activities;

import android.view.View;

// Dialog button: runs the confirmed action, then cancels the dialog
final class PlaylistDialogCancelClickListener implements View.OnClickListener {
    final PlaylistDialogShowListener parent;

    PlaylistDialogCancelClickListener(PlaylistDialogShowListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // The confirm action runs first, while the dialog is still open, and only then is the
        // dialog cancelled.
        parent.activity.openAppSettings();
        parent.dialog.cancel();
    }
}
