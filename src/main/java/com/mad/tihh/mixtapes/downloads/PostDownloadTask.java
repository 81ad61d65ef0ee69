package com.mad.tihh.mixtapes.downloads;

import android.content.Context;
import android.os.AsyncTask;

import com.mad.tihh.mixtapes.j.BaseAsyncTask;
import com.mad.tihh.mixtapes.services.MediaTagWriter;

/**
 * Hands a finished download to MediaTagWriter. Params as DownloadService.runTask passes them:
 * 0 title, 1 album, 2 artist, 3 local uri, 4 album artist, 5 url, 6 track number, 7 year,
 * 8 artwork url.
 */
final class PostDownloadTask extends BaseAsyncTask<String, Void, Boolean> {
    private final Context context;

    PostDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        new MediaTagWriter(context).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                params[0], params[1], params[2], params[4], params[3], params[6], params[5], params[7], params[8]);
        return true;
    }
}
