/*
 * Wraps one SQLite database file that holds a single table of the same name, with the name chosen
 * by each subclass. The helper creates the table the first time the file is opened, and insert
 * writes one row whose ten values are all passed as strings, in the column order of COLUMNS.
 */
package com.mad.tihh.mixtapes.e;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table of download records: title, artist, album, url, download id, status, reason,
 * message, time stamp and track number, in the order the download service passes them.
 */
abstract class TrackTable extends SQLiteOpenHelper {
    /**
     * Paired by index with the values array built in insert, so the two must keep the same order.
     */
    private static final String[] COLUMNS = {"title", "artist", "album", "url", "download_id", "status",
            "reason", "message", "time_stamp", "track_number"};
    final String table;

    TrackTable(Context context, String table) {
        // Each table gets its own file at schema version 1: "songs" opens songs.db.
        super(context, table + ".db", null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT, album TEXT,"
                + " url TEXT, download_id TEXT, status TEXT, reason TEXT, message TEXT, time_stamp INTEGER, track_number TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String title, String artist, String album, String url, Object downloadId, String status,
                       String reason, String message, long timeStamp, String trackNumber) {
        // downloadId is an Object, so any type is accepted and stored as its string form.
        Object[] values = {title, artist, album, url, String.valueOf(downloadId), status, reason, message, timeStamp, trackNumber};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            // Every value goes through String.valueOf, so a null argument is stored as the text
            // "null" and timeStamp is passed as its decimal text, for example 1500 becomes "1500".
            row.put(COLUMNS[i], String.valueOf(values[i]));
        }
        getWritableDatabase().insert(table, null, row);
    }
}
