package com.dorlerex.textbuster.provider;

import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;

public class TextBusterContract {
    /**
     * The table declares most of these columns TEXT, so SQLite stores the numeric values put here
     * as text.
     */
    interface LocationColumns {
        // Time in milliseconds
        String TIME = "time";
        // Latitude as a double
        String LATITUDE = "latitude";
        // Longitude as a double
        String LONGITUDE = "longitude";
        // Altitude in meters
        String ALTITUDE = "altitude";
        // Speed in meters/second
        String SPEED = "speed";
        // Bearing as a float
        String BEARING = "bearing";
        // Whether this is the last location
        String IS_LAST = "is_last";
        // Our internal trip uuid
        String TRIP_UUID = "trip_uuid";
        // Accuracy in meters
        String ACCURACY = "accuracy";
    }

    public static final String CONTENT_AUTHORITY = "com.dorlerex.textbuster.provider";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private static final String PATH_LOCATION = "locations";

    public static class TripLocation implements BaseColumns, LocationColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LOCATION).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.textbuster.location";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.textbuster.location";
        /**
         * Sets neither TRIP_UUID nor IS_LAST, so the caller has to add them to the returned
         * values.
         */
        public static ContentValues fromLocation(final Location location) {
            final ContentValues values = new ContentValues();
            // TIME is the device clock at the moment the row is built, not the fix time reported
            // by the Location.
            values.put(TIME, new Date().getTime());
            values.put(LATITUDE, location.getLatitude());
            values.put(LONGITUDE, location.getLongitude());
            // Optional fields are left out when the fix lacks them, so those columns stay NULL.
            if (location.hasAltitude()) values.put(ALTITUDE, location.getAltitude());
            if (location.hasSpeed()) values.put(SPEED, location.getSpeed());
            if (location.hasBearing()) values.put(BEARING, location.getBearing());
            if (location.hasAccuracy()) values.put(ACCURACY, location.getAccuracy());
            return values;
        }
    }
}
