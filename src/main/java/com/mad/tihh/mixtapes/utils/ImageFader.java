package com.mad.tihh.mixtapes.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Fades an image view in, or stops its fade. The view is held weakly, so a view already gone is
 * skipped.
 */
public final class ImageFader {
    private static final long FADE_DURATION = 300;

    private final WeakReference<ImageView> target;

    private ImageFader(WeakReference<ImageView> target) {
        this.target = target;
    }

    public static ImageFader with(WeakReference<ImageView> target) {
        return new ImageFader(target);
    }

    public void fadeIn() {
        ImageView view = target.get();
        if (view != null) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(FADE_DURATION);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(fade);
        }
    }

    public void clear() {
        ImageView view = target.get();
        if (view != null) {
            view.clearAnimation();
        }
    }
}
