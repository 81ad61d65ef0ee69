/*
 * Loads the font on the first getInstance call and returns that same Typeface to every later
 * caller.
 */
package com.mad.tihh.fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Process-wide holder of the Roboto Bold typeface loaded from Roboto-Bold.ttf in assets.
 */
public class RobotoBoldTypeface {

    private static RobotoBoldTypeface instance;
    private final Typeface typeface;

    private RobotoBoldTypeface(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
    }

    public static RobotoBoldTypeface getInstance(Context context) {
        // The null check and the creation share the class lock, so concurrent first calls build
        // one instance; contexts passed later are ignored.
        synchronized (RobotoBoldTypeface.class) {
            if (instance == null) {
                instance = new RobotoBoldTypeface(context);
            }
            return instance;
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
