/*
 * Picasso load callback that fades in the activity's coverImage once loading succeeds; on error
 * nothing further happens here.
 */
package com.mad.tihh.mixtapes.activities;

import com.squareup.picasso.Callback;

final class CoverLoadCallback implements Callback {
    final PlayerBaseActivity activity;

    CoverLoadCallback(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        PlayerBaseActivity.fadeIn(activity.coverImage);
    }

    @Override
    public final void onError() {
    }
}
