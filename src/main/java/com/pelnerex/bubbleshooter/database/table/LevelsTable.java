package com.pelnerex.bubbleshooter.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * The levels table: one row a level, with its pack and the player's best score and stars.
 */
public class LevelsTable {

    public static final String[] PROJECTION = { "_id", "_pack_id", "_name", "_unlocked", "_score", "_stars", "_path" };

    private static final String DATABASE_CREATE = "create table levels ("
            + "_id integer primary key autoincrement, _pack_id integer, _name text, "
            + "_unlocked integer, _score integer, _stars integer, _path text);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("drop table if exists levels");
        onCreate(database);
    }
}
