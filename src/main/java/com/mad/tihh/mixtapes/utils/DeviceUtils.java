package com.mad.tihh.mixtapes.utils;

import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {}

    /**
     * The framework PopupMenu exists from Honeycomb (API 11) on.
     */
    public static boolean supportsNativePopupMenu() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
