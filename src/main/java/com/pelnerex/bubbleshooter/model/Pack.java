/*
 * Builds a pack from the cursor's current row by adding the count of stars needed to unlock it to
 * the shared columns, and writes that count back under the same column name.
 */
package com.pelnerex.bubbleshooter.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public class Pack extends BaseLevelItem {

    public long starsToUnlock;
    public List<Level> levels;

    public static Pack buildFromCursor(Cursor cursor) {
        Pack pack = new Pack();

        pack.configureFromCursor(cursor);
        pack.starsToUnlock = cursor.getLong(cursor.getColumnIndex("_start_to_unlock"));

        // The levels list is not filled here and stays null.
        return pack;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("_start_to_unlock", starsToUnlock);
        return values;
    }
}
