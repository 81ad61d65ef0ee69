/*
 * Facebook interstitial listener tied to one AdActivity. It shows an ad as soon as it loads,
 * unless the activity's interstitialShown flag says one is already on screen. The flag is set on
 * display and cleared on dismissal, and dismissal also sets BaseActivity.interstitialAllowed back
 * to true.
 */
package com.mad.tihh.mixtapes.activities;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

final class AdActivity$2 implements InterstitialAdListener {

    final AdActivity activity;

    AdActivity$2(AdActivity activity){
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
        try {
            // show() is wrapped so that a failure while displaying is logged instead of
            // propagating out of the SDK callback.
            if(AdActivity.facebookInterstitial != null && !activity.interstitialShown) AdActivity.facebookInterstitial.show();
        }catch (Exception e){
            ErrorLogger.logException(e);
        }
    }

    @Override
    public final void onError(Ad ad, AdError adError) {

        ErrorLogger.log("facebook interstitial", adError.getErrorMessage());
    }

    @Override
    public final void onInterstitialDismissed(Ad ad) {
        // Clearing the flag lets the next onAdLoaded show a fresh ad.
        activity.interstitialShown = false;
        BaseActivity.interstitialAllowed = true;
    }

    @Override
    public final void onInterstitialDisplayed(Ad ad) {
        if(activity.playerControls != null) activity.playerControls.pause();
        activity.resumePlayback();
        // Set after pausing, so a load that lands during display is not shown on top.
        activity.interstitialShown = true;
    }

}
