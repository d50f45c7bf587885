package com.pelnerex.bubbleshooter.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * The packs table: one row a pack, with the stars it takes to unlock it.
 */
public class PacksTable {

    public static final String[] PROJECTION = { "_id", "_name", "_unlocked", "_start_to_unlock", "_path" };

    private static final String DATABASE_CREATE = "create table packs ("
            + "_id integer primary key autoincrement, _name text, _unlocked integer, "
            + "_start_to_unlock integer, _path text);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("drop table if exists packs");
        onCreate(database);
    }
}
