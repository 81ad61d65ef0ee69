/*
 * Shares one writable handle to the playlists database by counting references. initializeInstance
 * stores the first PlaylistsDbHelper given. acquireDatabase opens the database when the count goes
 * from 0 to 1, and releaseDatabase closes it when the count drops back to 0. Each acquire must
 * therefore be matched by exactly one release. Both methods are synchronized on the instance, so
 * an open and a close cannot interleave.
 */
package com.mad.tihh.mixtapes.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class RefCountedDatabase {
    private static RefCountedDatabase instance;
    private static PlaylistsDbHelper helper;
    private AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;

    public static synchronized void initializeInstance(PlaylistsDbHelper pDBHelper) {
        if (instance == null) {
            instance = new RefCountedDatabase();
            helper = pDBHelper;
        }
    }

    public static synchronized RefCountedDatabase getInstance() {
        RefCountedDatabase refCountedDatabase;
        synchronized (RefCountedDatabase.class) {
            if (instance == null) {
                throw new IllegalStateException(RefCountedDatabase.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
            }
            refCountedDatabase = instance;
        }
        return refCountedDatabase;
    }

    /**
     * Throws IllegalStateException when no helper has been stored yet.
     */
    public static synchronized PlaylistsDbHelper getHelper() {
        PlaylistsDbHelper playlistsDbHelper;
        synchronized (RefCountedDatabase.class) {
            if (helper == null) {
                throw new IllegalStateException(RefCountedDatabase.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
            }
            playlistsDbHelper = helper;
        }
        return playlistsDbHelper;
    }

    // Opens the writable database only on the first acquisition.
    public final synchronized SQLiteDatabase acquireDatabase() {
        if (this.openCount.incrementAndGet() == 1) {
            this.database = helper.getWritableDatabase();
        }
        // After the count drops to 0 and the database is acquired again, a fresh handle replaces
        // the closed one.
        return this.database;
    }

    // Closes the database once the last holder releases it.
    public final synchronized void releaseDatabase() {
        if (this.openCount.decrementAndGet() == 0) {
            this.database.close();
        }
    }
}
