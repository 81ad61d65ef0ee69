package com.mad.tihh.mixtapes.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper unless another looper is given. release() drops every pending
 * callback, for owners that go away.
 */
public class DelayedHandler extends Handler {
    public DelayedHandler() {
        super(Looper.getMainLooper());
    }

    public DelayedHandler(Looper looper) {
        super(looper);
    }

    public void release() {
        removeCallbacksAndMessages(null);
    }
}
