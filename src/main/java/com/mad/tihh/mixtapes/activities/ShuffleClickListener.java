/*
 * Click handler that forwards each click to the static PlayerBaseActivity.toggleShuffle with the
 * owning activity; the clicked view is not used.
 */
package com.mad.tihh.mixtapes.activities;

import android.view.View;

final class ShuffleClickListener implements View.OnClickListener {
    final PlayerBaseActivity activity;

    ShuffleClickListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PlayerBaseActivity.toggleShuffle(activity);
    }
}
