/*
 * Opens bubble_shooter.db for the content provider. On first open it creates the packs table and
 * then the levels table. Version changes are delegated to each table class's onUpgrade with both
 * version numbers.
 */
package com.pelnerex.bubbleshooter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnerex.bubbleshooter.database.table.LevelsTable;
import com.pelnerex.bubbleshooter.database.table.PacksTable;

public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bubble_shooter.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database.
     */
    private static final int DATABASE_VERSION = 1;

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs once, when the database file is first created, from the first getWritableDatabase
        // call.
        PacksTable.onCreate(sqLiteDatabase);
        LevelsTable.onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        PacksTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        LevelsTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }
}
