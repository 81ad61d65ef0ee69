package com.mad.tihh.mixtapes.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A task posted for an activity; it holds the activity weakly so a pending post does not keep it.
 */
public abstract class ContextRunnable implements Runnable {
    protected final WeakReference<Activity> activity;

    public ContextRunnable(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }
}
