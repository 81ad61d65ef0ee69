package com.mad.tihh.mixtapes.e;

import android.content.Context;

/**
 * Downloads that failed, with the reason.
 */
public final class DownloadStore extends TrackTable {
    public DownloadStore(Context context) {
        super(context, "failed_downloads");
    }
}
