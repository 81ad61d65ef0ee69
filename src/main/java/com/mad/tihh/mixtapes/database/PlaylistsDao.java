/*
 * Stores and reads playlists. Each playlist is its own table in playlists.db, named playlist_ plus
 * the playlist name with spaces turned into underscores. The insert and read methods call open
 * through RefCountedDatabase when this object is not marked initialized, and they call close
 * before returning normally, which releases one reference. insertFeed writes a track inside a
 * transaction and reads it back. getPlaylistFeeds reads one playlist's tracks. getPlaylists and
 * getPlaylistNames find playlists by listing the sqlite_master tables whose names start with
 * playlist_.
 */
package com.mad.tihh.mixtapes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playlists.PlaylistsFeed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PlaylistsDao {
    public SQLiteDatabase database;
    /**
     * Set by open and cleared by close, so the next call after a close acquires the database
     * again.
     */
    public boolean initialized = false;

    public PlaylistsDao(Context context) {
        // Only the first PlaylistsDao created in the process supplies the helper, because
        // initializeInstance ignores repeat calls.
        RefCountedDatabase.initializeInstance(new PlaylistsDbHelper(context));
    }

    public final void open() {
        this.database = RefCountedDatabase.getInstance().acquireDatabase();
        this.initialized = true;
    }

    public final void close() {
        RefCountedDatabase.getInstance().releaseDatabase();
        this.initialized = false;
    }

    /**
     * Returns the stored row read back as a MusicPlayerFeed. It returns null when the feed is
     * null, when the read-back cursor is null, or when mapping the row throws.
     */
    public final MusicPlayerFeed insertFeed(String playlistName, MusicPlayerFeed musicPlayerFeed) {
        Cursor cursor = null;
        if (musicPlayerFeed != null) {
            if (!this.initialized) {
                open();
            }
            MusicPlayerFeed insertedFeed;
            try {
                this.database.beginTransaction();
                ContentValues contentValues = new ContentValues();
                contentValues.put("title", musicPlayerFeed.getTitle());
                contentValues.put("artist", musicPlayerFeed.getArtist());
                contentValues.put("album", musicPlayerFeed.getAlbumTitle());
                contentValues.put("image", musicPlayerFeed.getImage());
                contentValues.put("link", musicPlayerFeed.getLink());
                contentValues.put("audio_type", musicPlayerFeed.getType());
                contentValues.put("sharelink", musicPlayerFeed.getShareLink());
                // Only the first entry of a playlist gets a real upload date.
                if (RefCountedDatabase.getHelper().countRows(this.database, tableName(playlistName)) == 0) {
                    // countRows also returns 0 when its query fails, for example on a missing
                    // table, so that case gets a dated row too. The month name follows the default
                    // locale.
                    contentValues.put("upload_date", new SimpleDateFormat("dd MMMM yyyy").format(new Date()));
                } else {
                    contentValues.put("upload_date", "0");
                }
                // quoteIdentifier keeps the whole name as one SQL identifier: a playlist named a"b
                // becomes "playlist_a""b".
                String table = quoteIdentifier(tableName(playlistName));
                // insert returns the new row id, or -1 on failure. A selection of _id = -1 matches
                // nothing, moveToFirst leaves the cursor empty, readFeed's getString throws and
                // insertedFeed becomes null.
                cursor = this.database.query(table, this.columns, "_id = " + this.database.insert(table, null, contentValues), null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    try {
                        insertedFeed = readFeed(cursor, playlistName);
                    } catch (Exception e) {
                        insertedFeed = null;
                    }
                } else {
                    insertedFeed = null;
                }
                // The transaction is committed even when the read-back failed, so the inserted row
                // stays while null is returned.
                this.database.setTransactionSuccessful();
            } catch (Throwable th) {
                // Ending without setTransactionSuccessful rolls the insert back. close() is also
                // called on this path.
                this.database.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
                throw th;
            }
            this.database.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            // close runs even when this object was opened by an earlier explicit open, so that
            // earlier reference is released here as well.
            close();
            return insertedFeed;
        }
        return null;
    }

    /**
     * Returns the rows of an unordered query. A missing table or a read error returns whatever
     * rows were collected, which may be an empty list.
     */
    public final List<MusicPlayerFeed> getPlaylistFeeds(String playlistName) {
        Cursor cursor = null;
        if (!this.initialized) {
            open();
        }
        List feeds = new ArrayList();
        try {
            cursor = this.database.query(quoteIdentifier(tableName(playlistName)), this.columns, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    feeds.add(readFeed(cursor, playlistName));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            close();
            return feeds;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        close();
        return feeds;
    }

    /**
     * Each entry carries the raw table name, prefix and underscores included, plus a row count
     * from a separate COUNT(*) query.
     */
    public final List<PlaylistsFeed> getPlaylists() {
        Cursor cursor = null;
        if (!this.initialized) {
            open();
        }
        ArrayList playlists = new ArrayList();
        try {
            cursor = this.database.rawQuery("SELECT * FROM sqlite_master WHERE type='table'", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // sqlite_master also lists internal tables such as sqlite_sequence and
                    // android_metadata. The prefix check leaves them out.
                    if (cursor.getString(cursor.getColumnIndex("name")).startsWith("playlist_")) {
                        PlaylistsFeed playlistsFeed = new PlaylistsFeed();
                        playlistsFeed.name = cursor.getString(cursor.getColumnIndex("name"));
                        playlistsFeed.count = (int) DatabaseUtils.longForQuery(this.database, "SELECT COUNT(*) FROM " + quoteIdentifier(cursor.getString(cursor.getColumnIndex("name"))), null);
                        playlists.add(playlistsFeed);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return playlists;
    }

    /**
     * Turns table names back into display names: playlist_Road_Trip gives Road Trip.
     */
    public final ArrayList<String> getPlaylistNames() {
        Cursor cursor = null;
        if (!this.initialized) {
            open();
        }
        ArrayList names = new ArrayList();
        try {
            cursor = this.database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (cursor.getString(cursor.getColumnIndex("name")).startsWith("playlist_")) {
                        // replace removes every occurrence of playlist_, not only the prefix.
                        // Every underscore becomes a space, so a name saved with underscores comes
                        // back with spaces.
                        names.add(cursor.getString(cursor.getColumnIndex("name")).replace("playlist_", "").replace("_", " "));
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return names;
    }

    /**
     * The order must match readFeed's indexes 0 to 7.
     */
    private String[] columns = new String[]{"title", "artist", "album", "image", "link", "audio_type", "sharelink", "upload_date"};

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so SQL reads it as one
     * identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * The table a playlist is stored in, as PlaylistsDbHelper creates it: prefixed with
     * "playlist_", spaces turned into underscores. "Road Trip" gives playlist_Road_Trip.
     */
    private static String tableName(String playlistName) {
        String name = playlistName.replace(" ", "_");
        // A name that already starts with playlist_ gets no second prefix, so playlist_Road Trip
        // also maps to playlist_Road_Trip.
        return playlistName.startsWith("playlist_") ? name : "playlist_" + name;
    }

    /**
     * Stores the playlistName argument on the feed, not the table name.
     */
    private static MusicPlayerFeed readFeed(Cursor cursor, String playlistName) {
        MusicPlayerFeed musicPlayerFeed = new MusicPlayerFeed();
        musicPlayerFeed.setTitle(cursor.getString(0));
        musicPlayerFeed.setArtist(cursor.getString(1));
        musicPlayerFeed.setAlbumTitle(cursor.getString(2));
        musicPlayerFeed.setImage(cursor.getString(3));
        musicPlayerFeed.setLink(cursor.getString(4));
        musicPlayerFeed.setType(cursor.getString(5));
        musicPlayerFeed.setShareLink(cursor.getString(6));
        musicPlayerFeed.setReleaseDate(cursor.getString(7));
        musicPlayerFeed.setNameOfPlaylist(playlistName);
        return musicPlayerFeed;
    }
}
