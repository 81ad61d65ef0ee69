package com.mad.tihh.mixtapes.activities;

import android.view.View;

// Dialog button: runs the confirmed action, then cancels the dialog
final class PlaylistDialogCancelClickListener2 implements View.OnClickListener {
    final PlaylistDialogShowListener3 parent;

    PlaylistDialogCancelClickListener2(PlaylistDialogShowListener3 parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // The activity acts first, while the dialog is still open; cancel follows.
        parent.activity.openAppSettings();
        parent.dialog.cancel();
    }
}
