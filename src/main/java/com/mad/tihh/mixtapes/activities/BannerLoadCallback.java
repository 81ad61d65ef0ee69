/*
 * Picasso load callback that fades in the activity's thumbImage once loading succeeds; on error
 * nothing further happens here.
 */
package com.mad.tihh.mixtapes.activities;

import com.squareup.picasso.Callback;

final class BannerLoadCallback implements Callback {
    final PlayerBaseActivity activity;

    BannerLoadCallback(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        PlayerBaseActivity.fadeIn(activity.thumbImage);
    }

    @Override
    public final void onError() {
    }
}
