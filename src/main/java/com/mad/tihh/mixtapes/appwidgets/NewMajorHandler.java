/*
 * Defines a Handler that processes messages on the Looper passed in and holds its
 * RemoteWidgetServiceNewMajor weakly, so pending messages do not pin the service in memory.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class NewMajorHandler extends Handler {

    /**
     * Weak reference to service
     */
    private final WeakReference<RemoteWidgetServiceNewMajor> serviceRef;

    /**
     * Constructor
     *
     */
    public NewMajorHandler(RemoteWidgetServiceNewMajor service, Looper looper){
        super(looper);
        serviceRef = new WeakReference<RemoteWidgetServiceNewMajor>(service);
    }

    /**
     * Handle messages
     *
     * @param msg The message to handle
     */
    @Override
    public final void handleMessage(Message msg) {

        RemoteWidgetServiceNewMajor service = serviceRef.get();

        // Skips the message when the service has already been garbage collected.
        if (service != null) {

            int messageType = msg.what;
        }
    }
}
