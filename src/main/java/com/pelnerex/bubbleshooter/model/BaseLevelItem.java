/*
 * Shared base for packs and levels: it reads the id, name, unlocked flag and path from the
 * cursor's current row, and it writes every one of these except id back as content values, so
 * subclasses only add their own columns.
 */
package com.pelnerex.bubbleshooter.model;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class BaseLevelItem {

    public long id;
    public String name;
    public boolean unlocked;
    public String path;

    protected void configureFromCursor(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        name = cursor.getString(cursor.getColumnIndex("_name"));
        // Any positive stored value counts as unlocked, so 1 gives true and 0 gives false.
        unlocked = cursor.getLong(cursor.getColumnIndex("_unlocked")) > 0;
        path = cursor.getString(cursor.getColumnIndex("_path"));
    }

    protected ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_name", name);
        values.put("_unlocked", unlocked);
        values.put("_path", path);
        return values;
    }
}
