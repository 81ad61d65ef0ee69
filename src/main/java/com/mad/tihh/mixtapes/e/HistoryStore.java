package com.mad.tihh.mixtapes.e;

import android.content.Context;

/**
 * Downloads in progress; a row is removed by its title once the download has finished.
 */
public final class HistoryStore extends TrackTable {
    public HistoryStore(Context context) {
        super(context, "download_history");
    }

    public void remove(String title) {
        getWritableDatabase().delete(table, "title = ?", new String[]{title});
    }
}
