package com.mad.tihh.mixtapes.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wraps the caller's ServiceConnection and keeps PlaybackController.service in step with the
 * connection.
 */
public final class ServiceConnectionProxy implements ServiceConnection {
        private final ServiceConnection connection;

        public ServiceConnectionProxy(ServiceConnection conn) {
            connection = conn;
        }

        /**
         * The caller is notified before service is set, so inside its callback
         * PlaybackController.service still holds the previous value, possibly null.
         */
        @Override
        public final void onServiceConnected(ComponentName classname, IBinder binder) {
            if (connection != null) {
                connection.onServiceConnected(classname, binder);
            }
            PlaybackController.service = AudioServiceStub.asInterface(binder);
        }

        /**
         * Any one disconnect clears the shared interface for every binding.
         */
        @Override
        public final void onServiceDisconnected(ComponentName classname) {
            if (connection != null) {
                connection.onServiceDisconnected(classname);
            }
            PlaybackController.service = null;
        }
    }
