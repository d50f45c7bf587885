/*
 * Unlocks level packs through the game's content provider, where unlocking a pack also unlocks the
 * first level row that the provider returns for that pack. Each method opens its own pack cursor
 * and closes it before returning. unlockAllPacks calls unlockPack once per row, and unlockPack
 * queries the pack by id again, so packs that are already unlocked are left unchanged.
 */
package com.pelnerex.bubbleshooter.util;

import android.content.ContentResolver;
import android.database.Cursor;

import com.pelnerex.bubbleshooter.database.BubbleShooterContentProvider;
import com.pelnerex.bubbleshooter.database.table.LevelsTable;
import com.pelnerex.bubbleshooter.database.table.PacksTable;
import com.pelnerex.bubbleshooter.model.Level;
import com.pelnerex.bubbleshooter.model.Pack;

public class AppUtil {

    public static void unlockPack(ContentResolver contentResolver, Long packId) {
        Cursor packsCursor = contentResolver.query(BubbleShooterContentProvider.CONTENT_URI_PACKS, PacksTable.PROJECTION, "_id = ?",
                new String[]{String.valueOf(packId)}, null);
        // An unknown id yields null and the method does nothing; an already unlocked pack is
        // skipped too, so repeated calls have no further effect.
        Pack pack = packsCursor.moveToFirst() ? Pack.buildFromCursor(packsCursor) : null;
        packsCursor.close();
        if (pack != null) {
            if (!pack.unlocked) {
                pack.unlocked = true;
                int count = contentResolver.update(BubbleShooterContentProvider.CONTENT_URI_PACKS, pack.getContentValues(), "_id = ?",
                        new String[]{String.valueOf(pack.id)});
                // The pack row is written before the level lookup, so if the level step throws,
                // the pack stays unlocked while its levels remain locked.
                if (count != 1) throw new IllegalStateException("Update rown number != 1");

                // unlock the first level of the pack
                Cursor levelsCursor = contentResolver.query(BubbleShooterContentProvider.CONTENT_URI_LEVELS, LevelsTable.PROJECTION, "_pack_id = ?",
                        new String[]{String.valueOf(pack.id)}, null);
                Level level;
                try {
                    // A pack with no level rows is treated as an error; the finally block closes
                    // the cursor before the exception propagates.
                    if (!levelsCursor.moveToFirst()) throw new IllegalStateException("!levelsCursor.moveToFirst()");
                    level = Level.buildFromCursor(levelsCursor);
                } finally {
                    levelsCursor.close();
                }
                level.unlocked = true;
                count = contentResolver.update(BubbleShooterContentProvider.CONTENT_URI_LEVELS, level.getContentValues(), "_id = ?",
                        new String[]{String.valueOf(level.id)});
                if (count != 1) throw new IllegalStateException("Update rown number != 1");
            }
        }
    }

    public static void unlockAllPacks(ContentResolver contentResolver) {
        Cursor packsCursor = contentResolver.query(BubbleShooterContentProvider.CONTENT_URI_PACKS, PacksTable.PROJECTION, null, null, null);
        packsCursor.moveToFirst();
        // The do-while builds a pack from the current row before testing moveToNext, so the first
        // row is read right after moveToFirst.
        do {
            Pack pack = Pack.buildFromCursor(packsCursor);
            unlockPack(contentResolver, pack.id);
        } while (packsCursor.moveToNext());
        packsCursor.close();
    }

    public static boolean isAllPacksUnlocked(ContentResolver contentResolver) {
        boolean allUnlocked = true;
        Cursor packsCursor = contentResolver.query(BubbleShooterContentProvider.CONTENT_URI_PACKS, PacksTable.PROJECTION, null, null, null);
        packsCursor.moveToFirst();
        do {
            Pack pack = Pack.buildFromCursor(packsCursor);
            // Stops at the first locked pack without scanning the rest; the break still reaches
            // the close call below.
            if (!pack.unlocked) {
                allUnlocked = false;
                break;
            }
        } while (packsCursor.moveToNext());
        packsCursor.close();
        return allUnlocked;
    }
}
