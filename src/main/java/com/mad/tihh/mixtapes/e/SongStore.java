/*
 * Opens the songs table in its own songs.db file through TrackTable.
 */
package com.mad.tihh.mixtapes.e;

import android.content.Context;

/**
 * Downloads that finished.
 */
public final class SongStore extends TrackTable {
    public SongStore(Context context) {
        super(context, "songs");
    }
}
