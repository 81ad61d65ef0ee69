/*
 * Loads the font on the first getInstance call and returns that same Typeface to every later
 * caller.
 */
package com.mad.tihh.fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Process-wide holder of the Roboto Light typeface loaded from Roboto-Light.ttf in assets.
 */
public class RobotoLightTypeface {

    private static RobotoLightTypeface instance;
    private final Typeface typeface;

    private RobotoLightTypeface(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
    }

    public static RobotoLightTypeface getInstance(Context context) {
        // The null check and the creation share the class lock, so concurrent first calls build
        // one instance; contexts passed later are ignored.
        synchronized (RobotoLightTypeface.class) {
            if (instance == null) {
                instance = new RobotoLightTypeface(context);
            }
            return instance;
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
