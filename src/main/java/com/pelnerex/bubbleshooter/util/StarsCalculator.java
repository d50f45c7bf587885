/*
 * Turns scores into star ratings and totals the stored stars of every level per pack, scanning the
 * whole levels table through the content provider.
 */
package com.pelnerex.bubbleshooter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import com.pelnerex.bubbleshooter.database.BubbleShooterContentProvider;
import com.pelnerex.bubbleshooter.database.table.LevelsTable;

public class StarsCalculator {

    public static final int STARS_MAX = 90;
    public static final int STARS_TO_UNLOCK = 60;

    /**
     * The thresholds are strict: 901 and above gives 3 stars, 601 to 900 gives 2, 301 to 600 gives
     * 1, and 300 or less gives none.
     */
    public static int calcStars( long score ){
        int stars = 0;
        if( score > 900 )
            stars = 3;
        else
        if( score > 600 )
            stars = 2;
        else
        if( score > 300 )
            stars = 1;
        return stars;
    }

    // sums the stars of all levels per pack id
    public static SparseIntArray calculateStars( final Context context ){
        final long start = System.currentTimeMillis();
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(BubbleShooterContentProvider.CONTENT_URI_LEVELS, LevelsTable.PROJECTION, null, null, null);
        final SparseIntArray resultList = new SparseIntArray( );
        // An empty levels table throws instead of returning an empty map.
        if( !cursor.moveToFirst() ) throw new IllegalStateException( "cursor.moveToFirst() fails." );
        do {
            final int packId = cursor.getInt( cursor.getColumnIndex( "_pack_id" ) );
            final int starsCurr = cursor.getInt( cursor.getColumnIndex( "_stars" ) );
            // -1 marks a pack not yet seen. For example, levels of pack 2 holding 3, 2 and 0 stars
            // end as the entry 2 → 5.
            if( resultList.get( packId, -1 ) != -1 )
                resultList.put( packId, resultList.get(packId) + starsCurr );
            else
                resultList.put( packId, starsCurr );
        } while( cursor.moveToNext() );
        cursor.close();
        // Logs how long the full table scan took.
        Logger.d(StarsCalculator.class, "STARS_LIST_LOADER time: " + (System.currentTimeMillis() - start) );
        return resultList;
    }

}
