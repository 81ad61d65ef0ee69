// Stand-in for Facebook Audience Network's AdSettings (com.facebook.ads), which no registry serves:
// test devices change nothing, since the stand-in ads never load.
package com.facebook.ads;

import java.util.Collection;

public class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevices(Collection<String> deviceHashes) {
    }
}
