/*
 * Configures the create-playlist dialog when it shows: binds its EditText into the activity's
 * shared playlistNameEdit for the confirm listener and watcher, attaches the activity's name
 * watcher, and hands the positive button to PlaylistDialogConfirmClickListener.
 */
package com.mad.tihh.mixtapes.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mad.tihh.mixtapes.R;

// Listener to configure create playlist dialog when it shows
final class PlaylistDialogShowListener2 implements DialogInterface.OnShowListener {
    final PlayerBaseActivity activity;
    final View view;
    final AlertDialog dialog;

    PlaylistDialogShowListener2(PlayerBaseActivity activity, View view, AlertDialog dialog) {
        this.activity = activity;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        ((PlayerBaseActivity) activity).playlistNameEdit = (EditText) view.findViewById(R.id.create_new_playlist_edit_text);
        ((PlayerBaseActivity) activity).playlistNameEdit.addTextChangedListener(activity.playlistNameWatcher);
        // Set here because getButton returns null before the dialog is shown; it also stops
        // automatic dismissal.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PlaylistDialogConfirmClickListener(this));
    }
}
