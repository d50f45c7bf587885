/*
 * Serves the packs and levels SQLite tables through content URIs under one authority. A static
 * UriMatcher maps each URI to a whole-table code or a single-row code, and query, getType, insert,
 * bulkInsert, update and delete each switch on that code. Single-row URIs narrow the operation
 * with an _id condition taken from the last path segment. Writes go to the MySQLiteHelper database
 * and then notify observers of the URI that was used. Cursors returned by query register for those
 * notifications. Unmatched URIs throw SQLException, except in bulkInsert, which throws
 * UnsupportedOperationException.
 */
package com.pelnerex.bubbleshooter.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnerex.bubbleshooter.util.Logger;

import java.util.Arrays;
import java.util.HashSet;

public class BubbleShooterContentProvider extends ContentProvider {

    // database
    private MySQLiteHelper mDatabase;

    // used for the UriMatcher
    private static final int PACKS = 10;
    /**
     * Only the codes' distinctness matters; each switch below compares against them.
     */
    private static final int PACK_ID = 20;
    private static final int LEVELS = 30;
    private static final int LEVEL_ID = 40;

    private static final String AUTHORITY = "com.pelnerex.bubbleshooter.database.contentprovider";

    private static final String BASE_PATH_PACKS = "packs";
    public static final Uri CONTENT_URI_PACKS = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_PACKS);
    /**
     * getType returns the dir type for a table URI and the item type for a single-row URI.
     */
    public static final String CONTENT_TYPE_PACK = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/packs";
    public static final String CONTENT_ITEM_TYPE_PACK = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/pack";

    private static final String BASE_PATH_LEVELS = "levels";
    public static final Uri CONTENT_URI_LEVELS = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_LEVELS);
    public static final String CONTENT_TYPE_LEVEL = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/levels";
    public static final String CONTENT_ITEM_TYPE_LEVEL = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/level";

    /**
     * With NO_MATCH as the root code, unknown URIs match as -1 and fall into each switch's default
     * branch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_PACKS, PACKS);
        // "#" matches one numeric segment, so "packs/12" gives PACK_ID while "packs/abc" matches
        // nothing. The id spliced into SQL below is therefore always digits.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_PACKS + "/#", PACK_ID);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_LEVELS, LEVELS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_LEVELS + "/#", LEVEL_ID);
    }

    @Override
    public boolean onCreate() {
        // The helper only opens or creates the database file on the first getWritableDatabase
        // call, not here.
        mDatabase = new MySQLiteHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // The projection is checked before the URI is matched, so an unknown column fails even for
        // an unmatched URI.
        checkColumns(projection);
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case PACKS:
                queryBuilder.setTables("packs");
                break;
            case PACK_ID:
                queryBuilder.setTables("packs");
                // appendWhere adds the id condition, which the query ANDs with any caller
                // selection.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case LEVELS:
                queryBuilder.setTables("levels");
                break;
            case LEVEL_ID:
                queryBuilder.setTables("levels");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new SQLException("Can't match URI: " + uri);
        }
        // Reads also use the writable handle. On the first call this may create the tables through
        // MySQLiteHelper.onCreate.
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // No grouping or having clause is applied; selection and sortOrder pass through unchanged.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Observers of this URI are notified by insert, bulkInsert, update and delete, which call
        // notifyChange on the URI they receive.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case PACKS:
                type = CONTENT_TYPE_PACK;
                break;
            case PACK_ID:
                type = CONTENT_ITEM_TYPE_PACK;
                break;
            case LEVELS:
                type = CONTENT_TYPE_LEVEL;
                break;
            case LEVEL_ID:
                type = CONTENT_ITEM_TYPE_LEVEL;
                break;
            default:
                throw new SQLException("Can't match URI: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only whole-table URIs are accepted, so inserting through "packs/3" throws.
        Uri result = null;
        SQLiteDatabase sqlDB = mDatabase.getWritableDatabase();
        long id;
        String path;
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case PACKS:
                id = sqlDB.insert("packs", null, values);
                // The returned URI is relative, for example "packs/7", with no scheme or
                // authority. Callers use only its last segment.
                path = BASE_PATH_PACKS + "/" + id;
                result = Uri.parse(path);
                break;
            case LEVELS:
                id = sqlDB.insert("levels", null, values);
                path = BASE_PATH_LEVELS + "/" + id;
                result = Uri.parse(path);
                break;
            default:
                throw new SQLException("Can't match URI: " + uri);
        }
        // Observers registered on the table URI, including query cursors, are told that the table
        // changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        Logger.d(getClass(), "bulkInsert");
        int n = 0;
        SQLiteDatabase sqlDB = mDatabase.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case PACKS:
                // The inserts share one transaction. If one throws, endTransaction runs without
                // the success mark and every row of the call is rolled back.
                sqlDB.beginTransaction();
                try {
                    for (ContentValues contentValues : valuesArray) {
                        sqlDB.insert("packs", null, contentValues);
                    }
                    sqlDB.setTransactionSuccessful();
                    // The count is the array length, not a tally of insert results.
                    n = valuesArray.length;
                } finally {
                    sqlDB.endTransaction();
                }
                break;
            case LEVELS:
                sqlDB.beginTransaction();
                try {
                    for (ContentValues contentValues : valuesArray) {
                        sqlDB.insert("levels", null, contentValues);
                    }
                    sqlDB.setTransactionSuccessful();
                    n = valuesArray.length;
                } finally {
                    sqlDB.endTransaction();
                }
                break;
            default:
                // Single-row URIs are rejected here as well, but with a different exception type
                // than the other methods.
                throw new UnsupportedOperationException("unsupported uri: " + uri);
        }
        // One notification is sent per call, not one per row.
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        SQLiteDatabase sqlDB = mDatabase.getWritableDatabase();
        String id;
        String selectionResult;
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case PACKS:
                // SQLiteDatabase.delete treats a null selection as every row, so the whole table
                // URI with no selection empties the table.
                rowsDeleted = sqlDB.delete("packs", selection, selectionArgs);
                break;
            case PACK_ID:
                id = uri.getLastPathSegment();
                // The caller's selection is ANDed with the id. For example, "packs/3" with
                // "_unlocked=?" becomes "_id=3 and (_unlocked=?)". selectionArgs are dropped when
                // there is no selection, since "_id=3" has no placeholders.
                if (TextUtils.isEmpty(selection)) {
                    selectionResult = "_id=" + id;
                    selectionArgs = null;
                } else {
                    selectionResult = "_id=" + id + " and (" + selection + ")";
                }
                rowsDeleted = sqlDB.delete("packs", selectionResult, selectionArgs);
                break;
            case LEVELS:
                rowsDeleted = sqlDB.delete("levels", selection, selectionArgs);
                break;
            case LEVEL_ID:
                // Same id and selection combining as the PACK_ID case above, applied to the levels
                // table.
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selectionResult = "_id=" + id;
                    selectionArgs = null;
                } else {
                    selectionResult = "_id=" + id + " and (" + selection + ")";
                }
                rowsDeleted = sqlDB.delete("levels", selectionResult, selectionArgs);
                break;
            default:
                throw new SQLException("Can't match URI: " + uri);
        }
        // Observers of the exact URI passed in are notified, whether it is the table or a single
        // row.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int rowsUpdated;
        SQLiteDatabase sqlDB = mDatabase.getWritableDatabase();
        String id;
        String selectionResult;
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case PACKS:
                // A null selection updates every row in the packs table.
                rowsUpdated = sqlDB.update("packs", values, selection, selectionArgs);
                break;
            case PACK_ID:
                // The id is ANDed with the caller's selection, as in delete: "_id=" plus the id,
                // then "and (selection)" when one is given.
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selectionResult = "_id=" + id;
                    selectionArgs = null;
                } else {
                    selectionResult = "_id=" + id + " and (" + selection + ")";
                }
                rowsUpdated = sqlDB.update("packs", values, selectionResult, selectionArgs);
                break;
            case LEVELS:
                rowsUpdated = sqlDB.update("levels", values, selection, selectionArgs);
                break;
            case LEVEL_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selectionResult = "_id=" + id;
                    selectionArgs = null;
                } else {
                    selectionResult = "_id=" + id + " and (" + selection + ")";
                }
                // Returns the number of level rows changed, which is 0 when the id does not exist.
                rowsUpdated = sqlDB.update("levels", values, selectionResult, selectionArgs);
                break;
            default:
                throw new SQLException("Can't match URI: " + uri);
        }
        // Notification is sent even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    private void checkColumns(String[] projection) {
        // One list serves both tables, so a level-only column such as _score passes the check on a
        // packs query too. Duplicate names collapse in the set below.
        String[] available = { "_id", "_name", "_unlocked",
                "_start_to_unlock", "_path", "_id", "_pack_id",
                "_name", "_unlocked", "_score", "_stars", "_path"};
        // A null projection means all columns and skips the check.
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // Fails if even one requested name is outside the list, for example {"_id",
                // "_foo"}.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
