/*
 * Click handler that forwards each click to the static PlayerBaseActivity.handleControlClick with
 * the owning activity; the clicked view is not used.
 */
package com.mad.tihh.mixtapes.activities;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
    final PlayerBaseActivity activity;

    ControlClickListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PlayerBaseActivity.handleControlClick(activity);
    }
}
