// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), which is
// not on the class path: sign-in is not available, so a built client never connects.
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class GoogleApiClient {

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public static final class Builder {
        public Builder(Context context) {
        }

        public GoogleApiClient build() {
            return new GoogleApiClient() {
                @Override
                public void connect() {
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean isConnected() {
                    return false;
                }

                @Override
                public boolean isConnecting() {
                    return false;
                }
            };
        }
    }
}
