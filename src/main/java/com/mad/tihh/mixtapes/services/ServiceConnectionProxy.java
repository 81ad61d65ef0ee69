/*
 * Wraps a caller's ServiceConnection so the shared PlaybackController.service reference tracks the
 * binder's connection state around the caller's own callbacks.
 */
package com.mad.tihh.mixtapes.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionProxy implements ServiceConnection {
        /**
         * May be null; both callbacks still update the shared reference when it is.
         */
        private final ServiceConnection connection;

        public ServiceConnectionProxy(ServiceConnection conn) {
            connection = conn;
        }

        /**
         * Service is set before the caller is notified, so its callback can use
         * PlaybackController.service.
         */
        @Override
        public final void onServiceConnected(ComponentName classname, IBinder binder) {
            PlaybackController.service = AudioServiceStub.asInterface(binder);
            if (connection != null) {
                connection.onServiceConnected(classname, binder);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName classname) {
            if (connection != null) {
                connection.onServiceDisconnected(classname);
            }
            // Cleared after the caller's callback runs, so that callback still sees the old
            // reference.
            PlaybackController.service = null;
        }
    }
