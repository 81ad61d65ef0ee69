/*
 * Keeps one process-wide writable SQLite handle, built from the first SQLiteOpenHelper passed to
 * initializeInstance. getInstance throws IllegalStateException until initializeInstance has run.
 * acquireDatabase counts each acquisition, opens the database on the first one and returns that
 * same handle on every later call.
 */
package com.mad.tihh.mixtapes.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;
    private AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;

    /**
     * Only the first call stores a helper. Later calls leave both instance and helper unchanged,
     * even if they pass a different helper.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper sQLiteOpenHelper) {
        if (instance == null) {
            instance = new DatabaseManager();
            helper = sQLiteOpenHelper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        DatabaseManager databaseManager;
        synchronized (DatabaseManager.class) {
            if (instance == null) {
                throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
            }
            databaseManager = instance;
        }
        return databaseManager;
    }

    // Opens the writable database only on the first acquisition.
    public final synchronized SQLiteDatabase acquireDatabase() {
        if (this.openCount.incrementAndGet() == 1) {
            this.database = helper.getWritableDatabase();
        }
        return this.database;
    }
}
