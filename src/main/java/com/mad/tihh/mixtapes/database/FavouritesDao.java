/*
 * Reads the saved favourites from favourites.db as MusicPlayerFeed objects. The constructor
 * registers a FavouritesDbHelper with DatabaseManager. getFavourites opens the shared database
 * through it on first use, queries four columns and maps each row with readFeed. Any exception
 * during the query ends the read and returns the rows gathered so far.
 */
package com.mad.tihh.mixtapes.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.ArrayList;
import java.util.List;

public final class FavouritesDao {
    public boolean initialized = false;
    public SQLiteDatabase database;
    /**
     * readFeed reads by index, so title, image, link and artist must stay at positions 0 to 3 in
     * this order.
     */
    public String[] columns = new String[]{"title", "image", "link", "artist"};

    public FavouritesDao(Context context) {
        DatabaseManager.initializeInstance(new FavouritesDbHelper(context));
    }

    public final void openDatabase() {
        try {
            // Failures are swallowed and initialized stays false, so the next getFavourites tries
            // again. If database is still null, the query throws, the catch handles it and an
            // empty list comes back.
            this.database = DatabaseManager.getInstance().acquireDatabase();
            this.initialized = true;
        } catch (Exception e) {
        }
    }

    public final java.util.List<MusicPlayerFeed> getFavourites() {
        Cursor cursor = null;
        if (!this.initialized) {
            openDatabase();
        }
        List arrayList = new ArrayList();
        try {
            cursor = this.database.query("this_is_hip_hop_mixtapes_favourites", this.columns, null, null, null, null, null);
            if (!(cursor == null || cursor.isClosed())) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    arrayList.add(readFeed(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return arrayList;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    private static MusicPlayerFeed readFeed(Cursor cursor) {
        MusicPlayerFeed musicPlayerFeed = new MusicPlayerFeed();
        try {
            musicPlayerFeed.setTitle(cursor.getString(0));
            musicPlayerFeed.setImage(cursor.getString(1));
            // The single image column fills both the image and the small image.
            musicPlayerFeed.setSmallImage(cursor.getString(1));
            musicPlayerFeed.setLink(cursor.getString(2));
            musicPlayerFeed.setArtist(cursor.getString(3));
        } catch (IllegalStateException e) {
        }
        return musicPlayerFeed;
    }
}
