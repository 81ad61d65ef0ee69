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

    /**
     * Spaces become underscores before quoting, so "playlist_Road Trip" creates
     * playlist_Road_Trip. Only the first seven columns are NOT NULL; the rest are untyped.
     */
    private static String createTableSql(String str) {
        return "CREATE TABLE  " + quoteIdentifier(str.replace(" ", "_")) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL," + "artist" + " TEXT NOT NULL," + "album" + " TEXT NOT NULL," + "image" + " TEXT NOT NULL," + "link" + " TEXT NOT NULL," + "audio_type" + " TEXT NOT NULL," + "sharelink" + " TEXT NOT NULL," + "position" + "," + "featured_artist" + "," + "large_image" + "," + "small_image" + "," + "description" + "," + "category" + "," + "download_date" + "," + "upload_date" + "," + "summary" + "," + "album_art" + "," + "dj" + "," + "rating" + "," + "exclusive" + "," + "track_number" + "," + "comments" + "," + "misc_1" + "," + "misc_2" + "," + "misc_3" + "," + "misc_4" + "," + "misc_5" + "," + "misc_6" + "," + "misc_7" + "," + "misc_8" + "," + "misc_9" + "," + "misc_10" + " )";
    }

    public static void createPlaylistTable(SQLiteDatabase sQLiteDatabase, String str) {
        // This runs at most once, because the default name is never empty. A null or empty name
        // therefore falls back to the default playlist.
        while (TextUtils.isEmpty(str)) {
            str = "playlist_TIHH_Playlist";
        }
        // The prefix is added only when missing, so "playlist_x" is not doubled.
        if (str.startsWith("playlist_")) {
            sQLiteDatabase.execSQL(createTableSql(str));
        } else {
            sQLiteDatabase.execSQL(createTableSql("playlist_" + str));
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // A fresh database starts with one default playlist table.
        createPlaylistTable(sQLiteDatabase, "playlist_TIHH_Playlist");
    }

    /**
     * No prefix is added here, so callers pass the full table name. A name that does not exist
     * drops nothing.
     */
    public static void dropTable(SQLiteDatabase sQLiteDatabase, String str) {
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(str));
    }

    /**
     * Both names are used exactly as given, with no prefix added and no spaces replaced.
     */
    public static void renameTable(SQLiteDatabase sQLiteDatabase, String str, String str2) {
        sQLiteDatabase.execSQL("ALTER TABLE " + quoteIdentifier(str) + " RENAME TO " + quoteIdentifier(str2));
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // Only the default table is dropped and recreated. Other playlist tables survive a version
        // change.
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS playlist_TIHH_Playlist");
        onCreate(sQLiteDatabase);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        onUpgrade(sQLiteDatabase, i, i2);
    }

    /**
     * Returns 0 when the table is empty, and also when it is missing or the query fails.
     */
    public static int countRows(SQLiteDatabase sQLiteDatabase, String str) {
        int i = 0;
        Cursor cursor = null;
        String str2 = "SELECT  * FROM " + quoteIdentifier(str);
        try {
            cursor = sQLiteDatabase.rawQuery(str2, null);
            i = cursor.getCount();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i;
    }
}
