/*
 * Builds a level from the cursor's current row, filling the shared columns first and then the pack
 * id, score and stars, and turns a level back into content values in the same order.
 */
package com.pelnerex.bubbleshooter.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Level extends BaseLevelItem {

    public long packId;
    public long score;
    public int stars;

    public static Level buildFromCursor(Cursor cursor) {
        Level level = new Level();

        level.configureFromCursor(cursor);
        level.packId = cursor.getLong(cursor.getColumnIndex("_pack_id"));
        level.score = cursor.getLong(cursor.getColumnIndex("_score"));
        // The stored long is narrowed to int.
        level.stars = (int)cursor.getLong(cursor.getColumnIndex("_stars"));

        return level;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("_pack_id", packId);
        values.put("_score", score);
        values.put("_stars", stars);
        return values;
    }
}
