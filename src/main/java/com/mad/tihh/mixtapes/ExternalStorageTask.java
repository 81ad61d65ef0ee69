/*
 * Background task that updates App's removable SD state from one media broadcast. A mount triggers
 * a full rescan through initRemovableSdCard, while an eject or removal only clears the state flag.
 * Tasks run on the serial executor, so broadcasts are handled one at a time in the order they were
 * submitted. An intent without an action throws inside the try, which also clears the state.
 */
package com.mad.tihh.mixtapes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;

final class ExternalStorageTask extends AsyncTask<Void, Void, Void> {
    final App app;
    final Intent intent;

    ExternalStorageTask(App app, Intent intent) {
        this.app = app;
        this.intent = intent;
    }

    @Override
    @SuppressLint("NewApi")
    protected final Void doInBackground(Void[] params) {
        return handleStorageIntent();
    }

    @Override
    protected final void onPostExecute(Void result) {}

    @SuppressLint("NewApi")
    private Void handleStorageIntent() {
        try {
            if (intent.getAction().equalsIgnoreCase(
                    Intent.ACTION_MEDIA_MOUNTED)) {
                app.initRemovableSdCard();
            } else if (intent.getAction().equalsIgnoreCase(
                    Intent.ACTION_MEDIA_EJECT)) {
                App.setRemovableSdState(false);
            } else if (intent.getAction().equalsIgnoreCase(
                    Intent.ACTION_MEDIA_REMOVED)) {
                App.setRemovableSdState(false);
            }
        } catch (Exception ignored) {
            App.setRemovableSdState(false);
        }

        return null;
    }
}
