/*
 * Click handler that forwards each click to the static PlayerBaseActivity.toggleFavorite with the
 * owning activity; the clicked view is not used.
 */
package com.mad.tihh.mixtapes.activities;

import android.view.View;

final class FavoriteClickListener implements View.OnClickListener {
    final PlayerBaseActivity activity;

    FavoriteClickListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PlayerBaseActivity.toggleFavorite(activity);
    }
}
