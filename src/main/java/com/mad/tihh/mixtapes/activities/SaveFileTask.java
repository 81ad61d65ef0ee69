/*
 * Runs PlayerBaseActivity.shareTrackArt with the given name, folder and data on AsyncTask's
 * background thread; the task returns no result and does nothing on the main thread afterwards.
 */
package com.mad.tihh.mixtapes.activities;

import android.os.AsyncTask;

final class SaveFileTask extends AsyncTask<Void, Void, Void> {
    final PlayerBaseActivity activity;
    final String name;
    final String folder;
    final String data;

    SaveFileTask(PlayerBaseActivity activity, String name, String folder, String data) {
        this.activity = activity;
        this.name = name;
        this.folder = folder;
        this.data = data;
    }

    @Override
    protected final Void doInBackground(Void... v) {
        PlayerBaseActivity.shareTrackArt(activity, name, folder, data);
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        // No-op
    }
}
