package com.mad.tihh.mixtapes.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ViewUtils {

    /** Detaches the background drawables of view and all its children from their views. */
    public static void cleanUpViews(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                cleanUpViews(group.getChildAt(i));
            }
        }
    }

    /** Drops the images held by view and all its children so their bitmaps can be collected. */
    public static void releaseViews(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
        }
    }
}
