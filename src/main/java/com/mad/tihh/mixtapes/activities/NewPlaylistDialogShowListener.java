/*
 * Configures the new-playlist dialog once it is on screen: it binds the dialog's EditText into the
 * activity's shared playlistNameEdit, attaches the activity's name watcher, and keeps the view,
 * dialog and queue for NewPlaylistConfirmClickListener to read.
 */
package com.mad.tihh.mixtapes.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.ArrayList;

// Listener to configure new playlist dialog when it shows
final class NewPlaylistDialogShowListener implements DialogInterface.OnShowListener {
    final PlayerBaseActivity activity;
    final View view;
    final AlertDialog dialog;
    final ArrayList<MusicPlayerFeed> queue;

    NewPlaylistDialogShowListener(PlayerBaseActivity activity, View view, AlertDialog dialog, ArrayList<MusicPlayerFeed> queue) {
        this.activity = activity;
        this.view = view;
        this.dialog = dialog;
        this.queue = queue;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        ((PlayerBaseActivity) activity).playlistNameEdit = (EditText) view.findViewById(R.id.create_new_playlist_edit_text);
        ((PlayerBaseActivity) activity).playlistNameEdit.addTextChangedListener(activity.playlistNameWatcher);
        // Replacing the positive button's listener after show stops AlertDialog from closing
        // itself on that button, so the confirm listener decides when to dismiss.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new NewPlaylistConfirmClickListener(this));
    }
}
