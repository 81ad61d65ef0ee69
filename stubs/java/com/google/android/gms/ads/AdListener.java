// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), which no registry
// serves. The stand-in ads only ever report onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
