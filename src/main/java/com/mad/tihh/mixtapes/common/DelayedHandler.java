package com.mad.tihh.mixtapes.common;

import android.app.Activity;

/**
 * The utils handler, bound to the looper of the activity that owns it.
 */
public class DelayedHandler extends com.mad.tihh.mixtapes.utils.DelayedHandler {
    public DelayedHandler(Activity activity) {
        super(activity.getMainLooper());
    }
}
