/*
 * Click handler that, for any click, asks the owning PlayerBaseActivity to show its
 * save-as-playlist dialog; the clicked view is ignored.
 */
package com.mad.tihh.mixtapes.activities;

import android.view.View;

final class ActionClickListener3 implements View.OnClickListener {
    final PlayerBaseActivity activity;

    ActionClickListener3(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showSaveAsPlaylistDialog();
    }
}
