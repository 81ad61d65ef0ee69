package com.mad.tihh.mixtapes.utils;

import android.util.Log;

/**
 * The app's single sink for caught errors and ad/network failure messages. Everything goes to
 * logcat under one tag.
 */
public final class ErrorLogger {
    private static final String TAG = "Mixtapes";

    private ErrorLogger() {}

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void log(String source, String message) {
        Log.e(TAG, source + ": " + message);
    }
}
