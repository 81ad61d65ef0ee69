/*
 * Creates and versions favourites.db, which holds one favourites table. A version change in either
 * direction drops that table and recreates it empty, so saved favourites are lost on any schema
 * version change.
 */
package com.mad.tihh.mixtapes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class FavouritesDbHelper extends SQLiteOpenHelper {
    public FavouritesDbHelper(Context context) {
        super(context, "favourites.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The replace call leaves the name as it is because it has no spaces. misc_1 to misc_10
        // are untyped columns that FavouritesDao does not select.
        db.execSQL("CREATE TABLE  " + "this_is_hip_hop_mixtapes_favourites".replace(" ", "_") + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL," + "image" + " TEXT NOT NULL," + "link" + " TEXT NOT NULL," + "artist" + " TEXT NOT NULL" + ",misc_1,misc_2,misc_3,misc_4,misc_5,misc_6,misc_7,misc_8,misc_9,misc_10 )");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS this_is_hip_hop_mixtapes_favourites");
        onCreate(db);
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
