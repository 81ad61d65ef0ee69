/*
 * Click handler that forwards each click to the static PlayerBaseActivity.toggleRepeat with the
 * owning activity; the clicked view is not used.
 */
package com.mad.tihh.mixtapes.activities;

import android.view.View;

final class RepeatClickListener implements View.OnClickListener {
    final PlayerBaseActivity activity;

    RepeatClickListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PlayerBaseActivity.toggleRepeat(activity);
    }
}
