package com.mad.tihh.mixtapes.activities;

import android.view.View;

// Dialog button: runs the confirmed action, then cancels the dialog
final class PlaylistDialogCancelClickListener3 implements View.OnClickListener {
    final PlaylistDialogShowListener4 parent;

    PlaylistDialogCancelClickListener3(PlaylistDialogShowListener4 parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // Confirmation runs before cancel, so the activity sees the dialog still open.
        parent.activity.openAppSettings();
        parent.dialog.cancel();
    }
}
