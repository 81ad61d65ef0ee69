// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), which no registry serves:
// initialising loads nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {
    }
}
