/*
 * Handles the new-playlist dialog's positive button: it reads the name from the activity's shared
 * playlistNameEdit, puts an error on the field for an empty or already used name, and otherwise
 * creates the playlist, broadcasts success and copies the queue held by the parent show listener
 * into it. The dialog is dismissed only on success, so a rejected name leaves it open for another
 * try.
 */
package com.mad.tihh.mixtapes.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;

import java.lang.ref.WeakReference;

// Confirm create new playlist
final class NewPlaylistConfirmClickListener implements View.OnClickListener {
    final NewPlaylistDialogShowListener parent;

    NewPlaylistConfirmClickListener(NewPlaylistDialogShowListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // Nothing happens while the app reports no translated playlist names, or when onShow never
        // bound the text field.
        if (App.getSizeOfPlaylistsTranslatedNames() <= 0) {
            return;
        }

        if (((PlayerBaseActivity) parent.activity).playlistNameEdit == null) {
            return;
        }

        final String newPlaylistName = ((PlayerBaseActivity) parent.activity).playlistNameEdit.getText().toString();

        if (!TextUtils.isEmpty(newPlaylistName)) {
            ((PlayerBaseActivity) parent.activity).playlistExists = false;

            // Case-insensitive scan over every playlist that does not stop at a match; the result
            // lives in the activity's playlistExists field. Example: an existing "Road Trip"
            // blocks "road trip".
            for (int i = 0; i < App.getNumberOfPlaylists(); i++) {
                if (App.getPlaylistTranslatedName(i).equalsIgnoreCase(newPlaylistName)) {
                    ((PlayerBaseActivity) parent.activity).playlistExists = true;
                }
            }

            if (!((PlayerBaseActivity) parent.activity).playlistExists) {
                App.newPlaylist(newPlaylistName);
                parent.activity.sendBroadcast(new Intent("create_new_playlist_success"));

                if (!App.isPlaylistNull() && parent.queue != null) {
                    // Each queued feed is added, wrapped in a WeakReference, to the playlist at
                    // the last index, taken as the one just created; an empty queue adds nothing
                    // but the snackbar still shows.
                    for (int i = 0; i < parent.queue.size(); i++) {
                        App.addToPlaylist(
                                App.getPlaylistName(App.getNumberOfPlaylists() - 1),
                                new WeakReference<>(parent.queue.get(i))
                        );
                    }
                    parent.activity.showSnackbar(
                            parent.activity.findViewById(R.id.queue),
                            parent.activity.getString(R.string.saved_as_playlist));
                }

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
