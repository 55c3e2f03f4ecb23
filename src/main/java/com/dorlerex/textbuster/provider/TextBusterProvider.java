/*
 * Only getType consults the uri matcher; query, insert, update and delete all act on the locations
 * table with whatever selection the caller passes. The database object is made once in onCreate
 * and shared by every call.
 */
package com.dorlerex.textbuster.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the stored trip locations of {@link TextBusterDatabase} under
 * {@link TextBusterContract#CONTENT_AUTHORITY}: the locations uri reads and writes the whole
 * table, and a sort order may end in "LIMIT n"; an inserted row gets its item uri.
 */
public class TextBusterProvider extends ContentProvider {

    private static final int LOCATIONS = 1;
    private static final int LOCATION_ID = 2;

    /**
     * The "#" pattern matches only a numeric last segment, so locations/12 is an item uri while
     * locations/abc matches nothing and getType throws.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(TextBusterContract.CONTENT_AUTHORITY, TextBusterDatabase.Tables.LOCATIONS, LOCATIONS);
        sUriMatcher.addURI(TextBusterContract.CONTENT_AUTHORITY, TextBusterDatabase.Tables.LOCATIONS + "/#", LOCATION_ID);
    }

    private TextBusterDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = new TextBusterDatabase(getContext());
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case LOCATIONS:
                return TextBusterContract.TripLocation.CONTENT_TYPE;
            case LOCATION_ID:
                return TextBusterContract.TripLocation.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The sort order is used as the ORDER BY text unchanged; with a null sort order, row order
        // is up to the database.
        return mDatabase.getReadableDatabase().query(TextBusterDatabase.Tables.LOCATIONS, projection,
                selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws SQLException on failure instead of returning -1, so the returned
        // uri always carries a real row id appended to CONTENT_URI.
        long id = mDatabase.getWritableDatabase().insertOrThrow(TextBusterDatabase.Tables.LOCATIONS, null, values);
        return ContentUris.withAppendedId(TextBusterContract.TripLocation.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; a null selection changes every row.
        return mDatabase.getWritableDatabase().update(TextBusterDatabase.Tables.LOCATIONS, values,
                selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection empties the table.
        return mDatabase.getWritableDatabase().delete(TextBusterDatabase.Tables.LOCATIONS,
                selection, selectionArgs);
    }
}
