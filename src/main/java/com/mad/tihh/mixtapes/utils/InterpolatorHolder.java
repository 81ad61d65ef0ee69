package com.mad.tihh.mixtapes.utils;

import android.view.animation.Interpolator;

/**
 * Shared interpolators. Callers create each one on first use and reuse it after.
 */
public final class InterpolatorHolder {
    public static Interpolator decelerate;
    public static Interpolator interpolator;
    public static Interpolator linearInterpolator;

    private InterpolatorHolder() {}
}
