/*
 * Every constructor chains to the three-argument one, so indeterminate mode is on however the bar
 * is built, from code or from a layout.
 */
package com.mad.tihh.mixtapes.smoothprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate horizontal progress bar shown at the top of the loading view.
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(final Context context) {
        this(context, null);
    }

    public SmoothProgressBar(final Context context, final AttributeSet attrs) {
        // With no style from the caller, the platform horizontal style is the default.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public SmoothProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(true);
    }
}
