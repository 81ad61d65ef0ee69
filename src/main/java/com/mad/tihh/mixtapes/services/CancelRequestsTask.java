/*
 * Asks the download service's HTTP client to cancel its requests when this task is cancelled,
 * holding the service only weakly; if the service has been collected or the call throws, cancel
 * quietly does nothing.
 */
package com.mad.tihh.mixtapes.services;

import com.mad.tihh.mixtapes.downloads.DownloadService;

import java.lang.ref.WeakReference;

final class CancelRequestsTask extends CancellableTask {
    private final WeakReference<DownloadService> serviceRef;

    CancelRequestsTask(DownloadService service, byte b) {
        this(service);
    }

    private CancelRequestsTask(DownloadService service) {
        this.serviceRef = new WeakReference<DownloadService>(service);
    }

    @Override
    public final void cancel() {
        try {
            final DownloadService downloadService = this.serviceRef.get();
            downloadService.httpClient.cancelAllRequests(true);
        } catch (Exception ignored) {
        }
    }
}
