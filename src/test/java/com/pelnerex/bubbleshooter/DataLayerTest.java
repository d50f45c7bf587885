/*
 * Checks the data layer through the content provider after the first-start import. It covers the
 * imported packs and levels, that a second onCreate adds nothing, and that onTerminate empties the
 * tables while the import flag is cleared. It also covers URI and column handling, pack unlocking,
 * star sums and thresholds, and the debug log.
 */
package com.pelnerex.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;

import com.pelnerex.bubbleshooter.database.BubbleShooterContentProvider;
import com.pelnerex.bubbleshooter.util.AppUtil;
import com.pelnerex.bubbleshooter.util.DebugUtil;
import com.pelnerex.bubbleshooter.util.StarsCalculator;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class DataLayerTest extends AppTestBase {

    private static final Uri PACKS = BubbleShooterContentProvider.CONTENT_URI_PACKS;
    private static final Uri LEVELS = BubbleShooterContentProvider.CONTENT_URI_LEVELS;

    /**
     * Counts every row at the URI.
     */
    private int count(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        return cursor.getCount();
    }

    @Test
    public void firstStartImportsTheContentOnceAndTerminateDropsAnUnfinishedImport() throws Exception {
        // 9 packs of 30 levels give 270, so level 270 is the last one in pack 9.
        assertEquals(9, count(PACKS));
        assertEquals(270, count(LEVELS));
        assertTrue(pack(1).unlocked);
        assertFalse(pack(2).unlocked);
        assertTrue(level(1).unlocked);
        assertFalse(level(2).unlocked);
        assertEquals(9, level(270).packId);
        assertEquals("levels/9/30.txt", level(270).path);

        BubbleShooterApplication application = (BubbleShooterApplication) context;
        application.onCreate();
        // Gives a second import, if onCreate started one, time to add rows before the count.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(270, count(LEVELS));

        // commit writes the flag at once, so onTerminate treats the import as unfinished and
        // empties both tables.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(BubbleShooterApplication.KEY_IS_DATABASE_INITIALIZED, false).commit();
        application.onTerminate();
        assertEquals(0, count(PACKS));
        assertEquals(0, count(LEVELS));
    }

    @Test
    public void providerServesItemUrisAndRefusesUnknownUrisAndColumns() {
        ContentResolver resolver = context.getContentResolver();
        // An item URI selects the single row with that id.
        Cursor pack = resolver.query(Uri.withAppendedPath(PACKS, "3"), null, null, null, null);
        assertEquals(1, pack.getCount());
        assertEquals(BubbleShooterContentProvider.CONTENT_ITEM_TYPE_LEVEL, resolver.getType(Uri.withAppendedPath(LEVELS, "3")));
        assertEquals(BubbleShooterContentProvider.CONTENT_TYPE_PACK, resolver.getType(PACKS));
        // A non-numeric id matches no URI pattern, so query and getType both throw SQLException;
        // an unknown column throws IllegalArgumentException instead.
        Uri unknown = Uri.withAppendedPath(PACKS, "x");
        assertThrows(SQLException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(SQLException.class, () -> resolver.getType(unknown));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(LEVELS, new String[] { "_secret" }, null, null, null));

        ContentValues level = new ContentValues();
        level.put("_pack_id", 1);
        // bulkInsert returns the number of rows added, making 270 + 2 = 272; item URIs refuse it.
        assertEquals(2, resolver.bulkInsert(LEVELS, new ContentValues[] { level, level }));
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.bulkInsert(Uri.withAppendedPath(LEVELS, "1"), new ContentValues[] { level }));
        assertEquals(272, count(LEVELS));

        ContentValues score = new ContentValues();
        score.put("_score", 500);
        // On an item URI the given selection is added to the id match. Level 5 is still locked, so
        // one row changes.
        assertEquals(1, resolver.update(Uri.withAppendedPath(LEVELS, "5"), score, "_unlocked = ?", new String[] { "0" }));
        assertEquals(500, level(5).score);
        // The extra condition no longer holds now that the score is 500, so nothing is deleted.
        // Without it the row goes, leaving 271.
        assertEquals(0, resolver.delete(Uri.withAppendedPath(LEVELS, "5"), "_score = ?", new String[] { "0" }));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(LEVELS, "5"), null, null));
        assertEquals(271, count(LEVELS));
    }

    @Test
    public void unlockingOpensAPackWithItsFirstLevel() {
        ContentResolver resolver = context.getContentResolver();
        assertFalse(AppUtil.isAllPacksUnlocked(resolver));
        // With 30 levels per pack, pack 3 starts at level (3 − 1) × 30 + 1 = 61.
        AppUtil.unlockPack(resolver, 3L);
        assertTrue(pack(3).unlocked);
        assertTrue(level(61).unlocked);
        assertFalse(level(62).unlocked);
        assertFalse(pack(4).unlocked);

        AppUtil.unlockAllPacks(resolver);
        assertTrue(AppUtil.isAllPacksUnlocked(resolver));
        // Level 241 is 8 × 30 + 1, the first level of pack 9.
        assertTrue(level(241).unlocked);
    }

    @Test
    public void starsAreSummedPerPackAndEarnedAboveTheThresholds() {
        updateLevel(1, "_stars", 3);
        updateLevel(2, "_stars", 2);
        updateLevel(31, "_stars", 1);
        // Levels 1 and 2 are in pack 1, giving 3 + 2 = 5, and level 31 is the first of pack 2.
        // Pack 3 has an entry of 0, since the default −1 is not returned.
        SparseIntArray stars = StarsCalculator.calculateStars(context);
        assertEquals(5, stars.get(1));
        assertEquals(1, stars.get(2));
        assertEquals(0, stars.get(3, -1));

        // Pairs of score and expected stars on either side of 300, 600 and 900; a score must
        // exceed a threshold to earn its star.
        int[][] thresholds = { { 300, 0 }, { 301, 1 }, { 600, 1 }, { 601, 2 }, { 900, 2 }, { 901, 3 } };
        for (int[] threshold : thresholds) {
            assertEquals(threshold[1], StarsCalculator.calcStars(threshold[0]));
        }
    }

    @Test
    public void debugInfoLogsTheDisplayAndTheArtSizes() {
        DebugUtil.printDebugInfo(context);
        String log = ShadowLog.getLogsForTag("DebugUtil").toString();
        // 160 is Robolectric's default density; the other two lines carry art sizes.
        assertTrue(log.contains("Density is 160"));
        assertTrue(log.contains("start instinct width: 200"));
        assertTrue(log.contains("logo instinct height: 100"));
    }
}
