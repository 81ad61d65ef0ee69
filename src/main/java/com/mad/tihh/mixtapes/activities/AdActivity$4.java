/*
 * Starts a Facebook interstitial load only when the static instance exists and holds no loaded ad,
 * so a ready ad is never reloaded. Any exception or listed linkage or memory error is logged and
 * swallowed.
 */
package com.mad.tihh.mixtapes.activities;

import com.mad.tihh.mixtapes.utils.ErrorLogger;

final class AdActivity$4 implements Runnable {

    final AdActivity activity;

    AdActivity$4(AdActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            if(AdActivity.facebookInterstitial != null && !AdActivity.facebookInterstitial.isAdLoaded()) AdActivity.facebookInterstitial.loadAd();
        }
        catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception | OutOfMemoryError e){
            ErrorLogger.logException(e);
        }
    }
}
