// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common). The
// served play-services-base needs AndroidX, which clashes with the support libraries here; Play
// services count as missing, so the app takes its non-Google paths.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final int SERVICE_MISSING = 1;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }

    public final boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
