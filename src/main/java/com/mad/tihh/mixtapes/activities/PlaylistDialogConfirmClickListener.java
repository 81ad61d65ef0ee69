/*
 * Handles the create-playlist dialog's positive button: it validates the name from the activity's
 * shared playlistNameEdit, sets an error for an empty or already used name, and otherwise creates
 * the playlist, broadcasts success and dismisses. Unlike NewPlaylistConfirmClickListener it copies
 * no queue into the new playlist.
 */
package com.mad.tihh.mixtapes.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;

// Confirm create new playlist
final class PlaylistDialogConfirmClickListener implements View.OnClickListener {
    final PlaylistDialogShowListener2 parent;

    PlaylistDialogConfirmClickListener(PlaylistDialogShowListener2 parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // No action while the app reports no translated playlist names or the text field is
        // unbound.
        if (App.getSizeOfPlaylistsTranslatedNames() <= 0) {
            return;
        }

        if (((PlayerBaseActivity) parent.activity).playlistNameEdit == null) {
            return;
        }

        final String newPlaylistName = ((PlayerBaseActivity) parent.activity).playlistNameEdit.getText().toString();

        if (!TextUtils.isEmpty(newPlaylistName)) {
            ((PlayerBaseActivity) parent.activity).playlistExists = false;

            // Names match case-insensitively, so "Chill" and "CHILL" count as the same; the scan
            // covers every playlist without stopping early.
            for (int i = 0; i < App.getNumberOfPlaylists(); i++) {
                if (App.getPlaylistTranslatedName(i).equalsIgnoreCase(newPlaylistName)) {
                    ((PlayerBaseActivity) parent.activity).playlistExists = true;
                }
            }

            if (!((PlayerBaseActivity) parent.activity).playlistExists) {
                App.newPlaylist(newPlaylistName);
                parent.activity.sendBroadcast(new Intent("create_new_playlist_success"));
                parent.dialog.dismiss();
            } else {
                ((PlayerBaseActivity) parent.activity).playlistNameEdit.setError(
                        parent.activity.getString(R.string.playlist_already_exists));
            }
        } else {
            ((PlayerBaseActivity) parent.activity).playlistNameEdit.setError(
                    parent.activity.getString(R.string.text_cannot_be_empty));
        }
    }
}
