package com.mad.tihh.mixtapes.downloads;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder DownloadService hands to bound clients; it holds the service weakly.
 */
final class DownloadBinder extends Binder {
    final WeakReference<DownloadService> serviceRef;

    DownloadBinder(DownloadService service) {
        serviceRef = new WeakReference<DownloadService>(service);
    }
}
