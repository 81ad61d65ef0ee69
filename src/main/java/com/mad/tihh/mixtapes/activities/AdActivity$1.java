/*
 * AdMob interstitial listener tied to one AdActivity. On close it passes the activity's adRequest
 * to the static adMobInterstitial. A load failure hands control to the activity's fallback and
 * logs the error code. On open it pauses the player controls and sets interstitialAllowed.
 */
package com.mad.tihh.mixtapes.activities;

import com.google.android.gms.ads.AdListener;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

final class AdActivity$1 extends AdListener {

    final AdActivity activity;

    AdActivity$1(AdActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        // adMobInterstitial is static on AdActivity and may be null, so the check skips the call
        // rather than throwing.
        if(AdActivity.adMobInterstitial != null) AdActivity.adMobInterstitial.a(activity.adRequest);
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        activity.onAdMobInterstitialFailed();

        ErrorLogger.log("admob interstitial", "failed " + errorCode);
    }

    @Override
    public final void onAdOpened() {
        if(activity.playerControls != null) activity.playerControls.pause();
        BaseActivity.interstitialAllowed = true;
        activity.resumePlayback();
        super.onAdOpened();
    }

}
