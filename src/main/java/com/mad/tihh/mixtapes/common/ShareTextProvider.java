/*
 * Returns a fixed store link as the app's share text.
 */
package com.mad.tihh.mixtapes.common;

public class ShareTextProvider {
    public static String getShareText() {
        return "http://play.google.com/store/apps/details?id=com.mad.tihh.mixtapes";
    }
}
