package com.dorlerex.textbuster.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class TextBusterDatabase extends SQLiteOpenHelper {
    private static final String TAG = TextBusterDatabase.class.getSimpleName();
    private static final boolean LOG = true;

    private static final String DATABASE_NAME = "textbuster.db";

    /**
     * Raising this number triggers onUpgrade, which drops every stored location.
     */
    private static final int DATABASE_VERSION = 2;

    public interface Tables {
        String LOCATIONS = "locations";
    }

    /**
     * AUTOINCREMENT stops _ID values from being reused, so ascending _ID is insertion order; the
     * oldest-first delete in SendTripsResponseHandler relies on this.
     */
    private static final String CREATE_TABLE_LOCATIONS = "CREATE TABLE " + Tables.LOCATIONS + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TextBusterContract.LocationColumns.TRIP_UUID + " TEXT, "
            + TextBusterContract.LocationColumns.TIME + " TEXT, "
            + TextBusterContract.LocationColumns.LATITUDE + " TEXT, "
            + TextBusterContract.LocationColumns.LONGITUDE + " TEXT, "
            + TextBusterContract.LocationColumns.ALTITUDE + " TEXT, "
            + TextBusterContract.LocationColumns.SPEED + " TEXT, "
            + TextBusterContract.LocationColumns.BEARING + " TEXT, "
            + TextBusterContract.LocationColumns.IS_LAST + " INTEGER, "
            + TextBusterContract.LocationColumns.ACCURACY + " TEXT)";

    public TextBusterDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Open the database right away so it is created or upgraded on construction
        getWritableDatabase();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_LOCATIONS);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (LOG) Log.d(TAG, "Updating database from v." + oldVersion + " to v." + newVersion);
        // There is no migration: locations that were stored but not yet sent are lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.LOCATIONS);
        onCreate(db);
    }
}
