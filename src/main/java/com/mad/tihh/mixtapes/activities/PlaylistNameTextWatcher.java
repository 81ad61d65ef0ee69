/*
 * Clears any error on the activity's shared playlistNameEdit as soon as its text changes, so a
 * rejection set by a confirm listener disappears once the user edits the name.
 */
package com.mad.tihh.mixtapes.activities;

import android.text.Editable;
import android.text.TextWatcher;

// TextWatcher for playlist name input
final class PlaylistNameTextWatcher implements TextWatcher {
    final PlayerBaseActivity activity;

    PlaylistNameTextWatcher(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Clearing in both onTextChanged and afterTextChanged has the same effect; setError(null)
        // removes the message and its icon.
        if (((PlayerBaseActivity) activity).playlistNameEdit != null) {
            ((PlayerBaseActivity) activity).playlistNameEdit.setError(null);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Not used
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (((PlayerBaseActivity) activity).playlistNameEdit != null) {
            ((PlayerBaseActivity) activity).playlistNameEdit.setError(null);
        }
    }
}
