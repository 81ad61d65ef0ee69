/*
 * Calls a on the static AdMob interstitial when it exists. Any exception or listed linkage or
 * memory error is logged, and the activity then falls back to loading the Facebook interstitial.
 */
package com.mad.tihh.mixtapes.activities;

import com.mad.tihh.mixtapes.utils.ErrorLogger;

final class AdActivity$3 implements Runnable {

    final AdActivity activity;

    AdActivity$3(AdActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            if(AdActivity.adMobInterstitial != null) AdActivity.adMobInterstitial.a();
        }
        catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception | OutOfMemoryError e){

            ErrorLogger.logException(e);
            activity.loadFacebookInterstitial();
        }
    }
}
