// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private Fabric() {}

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
