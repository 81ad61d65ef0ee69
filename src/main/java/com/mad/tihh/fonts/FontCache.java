/*
 * Loads the digital.ttf asset as a Typeface and shares it through a lazily built singleton whose
 * creation is locked on the class. A static map also keeps the typeface under the key "digital".
 */
package com.mad.tihh.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class FontCache {

    private static FontCache instance;
    Typeface typeface;
    private Context context;
    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    private FontCache(WeakReference<Context> contextWeakReference) {

        // If the referent is already gone, nothing is loaded and typeface stays null on the
        // instance that gets kept.
        if(null != contextWeakReference.get()) {

            this.context = contextWeakReference.get();

            this.typeface = cache.get("digital");

            if (typeface == null) {
                typeface =  Typeface.createFromAsset(context.getAssets(), "digital.ttf");
                cache.put("digital", typeface);
            }

            // The context is dropped once loading is done, so the singleton holds no Context.
            this.context = null;
            contextWeakReference.clear();

        }
    }

    public static FontCache getInstance(Context context) {
        // Only the first caller's context is ever used, since later calls return the existing
        // instance.
        synchronized (FontCache.class) {
            if (instance == null) {
                instance = new FontCache(new WeakReference<>(context));
            }
            return instance;
        }
    }
}
