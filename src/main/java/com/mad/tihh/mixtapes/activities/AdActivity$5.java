/*
 * AdMob banner listener tied to one AdActivity. A loaded banner resets the activity's progress
 * view, and a failed one is rebuilt; close and open only call the base class.
 */
package com.mad.tihh.mixtapes.activities;

import com.google.android.gms.ads.AdListener;

final class AdActivity$5 extends AdListener {

    final AdActivity activity;

    AdActivity$5(AdActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        activity.resetProgressView();
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        // mainBannerActive picks which banner kind is recreated: the main banner when true, the
        // details banner otherwise.
        if(activity.mainBannerActive){
            activity.createMainBanner();
        }
        else{
            activity.createDetailsBanner();
        }
    }

    @Override
    public final void onAdOpened() {
        super.onAdOpened();
    }

}
