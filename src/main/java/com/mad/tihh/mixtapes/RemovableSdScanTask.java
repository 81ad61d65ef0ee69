/*
 * Background task started from App's setup that runs initRemovableSdCard off the main thread; its
 * parameters are ignored.
 */
package com.mad.tihh.mixtapes;

import android.os.AsyncTask;

final class RemovableSdScanTask extends AsyncTask<Object, Void, Void> {
    final App app;

    RemovableSdScanTask(App app) {
        this.app = app;
    }

    @Override
    protected final Void doInBackground(Object[] params) {
        app.initRemovableSdCard();
        return null;
    }
}
