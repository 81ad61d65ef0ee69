// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which no registry serves:
// a request that the stand-in ads always answer with no fill.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
