/*
 * Manages playlists.db, where each playlist is a separate table built from one shared schema.
 * onCreate makes the default playlist_TIHH_Playlist table. The static methods create, drop, rename
 * and count tables on a database that the caller passes in. A version change drops and recreates
 * only the default table.
 */
package com.mad.tihh.mixtapes.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public final class PlaylistsDbHelper extends SQLiteOpenHelper {
    public PlaylistsDbHelper(Context context) {
        super(context, "playlists.db", null, 1);
    }

    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static String createTableSql(String tableName) {
        // Spaces become underscores and the name is quoted. The first seven columns are NOT NULL
        // text; the rest are untyped and may stay null.
        return "CREATE TABLE  " + quoteIdentifier(tableName.replace(" ", "_")) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL," + "artist" + " TEXT NOT NULL," + "album" + " TEXT NOT NULL," + "image" + " TEXT NOT NULL," + "link" + " TEXT NOT NULL," + "audio_type" + " TEXT NOT NULL," + "sharelink" + " TEXT NOT NULL," + "position" + "," + "featured_artist" + "," + "large_image" + "," + "small_image" + "," + "description" + "," + "category" + "," + "download_date" + "," + "upload_date" + "," + "summary" + "," + "album_art" + "," + "dj" + "," + "rating" + "," + "exclusive" + "," + "track_number" + "," + "comments" + "," + "misc_1" + "," + "misc_2" + "," + "misc_3" + "," + "misc_4" + "," + "misc_5" + "," + "misc_6" + "," + "misc_7" + "," + "misc_8" + "," + "misc_9" + "," + "misc_10" + " )";
    }

    public static void createPlaylistTable(SQLiteDatabase db, String playlistName) {
        // An empty or null name falls back to the default table. The loop body runs at most once.
        while (TextUtils.isEmpty(playlistName)) {
            playlistName = "playlist_TIHH_Playlist";
        }
        // The prefix is added only when it is missing, so Road Trip and playlist_Road Trip both
        // create playlist_Road_Trip. The SQL has no IF NOT EXISTS, so execSQL throws if the table
        // already exists.
        if (playlistName.startsWith("playlist_")) {
            db.execSQL(createTableSql(playlistName));
        } else {
            db.execSQL(createTableSql("playlist_" + playlistName));
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        createPlaylistTable(db, "playlist_TIHH_Playlist");
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(tableName));
    }

    public static void renameTable(SQLiteDatabase db, String oldName, String newName) {
        db.execSQL("ALTER TABLE " + quoteIdentifier(oldName) + " RENAME TO " + quoteIdentifier(newName));
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS playlist_TIHH_Playlist");
        onCreate(db);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Counts by fetching every row. A missing table or a failed query returns 0.
     */
    public static int countRows(SQLiteDatabase db, String tableName) {
        int count = 0;
        Cursor cursor = null;
        String sql = "SELECT  * FROM " + quoteIdentifier(tableName);
        try {
            cursor = db.rawQuery(sql, null);
            count = cursor.getCount();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
