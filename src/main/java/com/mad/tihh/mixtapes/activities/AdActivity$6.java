/*
 * Facebook banner listener tied to one AdActivity. A successful load resets the activity's
 * progress view, an error is logged with its message, and impressions and clicks are ignored.
 */
package com.mad.tihh.mixtapes.activities;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

final class AdActivity$6 implements AdListener {

    final AdActivity activity;

    AdActivity$6(AdActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onLoggingImpression(Ad ad) {

    }

    @Override
    public final void onAdClicked(Ad ad) {

    }

    @Override
    public final void onAdLoaded(Ad ad) {
        activity.resetProgressView();
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        ErrorLogger.log("facebook banner", adError.getErrorMessage());
    }
}
