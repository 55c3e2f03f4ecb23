/*
 * Helper checks for uploading trips and for location freshness, plus decoding a stored JSON list
 * of device addresses. Sending trips needs three conditions, checked in order: the save-trips
 * preference is on, the last disconnect is more than two minutes old, and the trip-location table
 * has at least one row. Preferences are read through Prefs, and the disconnect time must be in
 * epoch milliseconds to compare with Date.getTime().
 */
package com.dorlerex.textbuster.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.provider.TextBusterContract;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextBusterUtils {
    private static final String  TAG                                = TextBusterUtils.class.getSimpleName();
    private static final Logger  LOG                                = LoggerFactory.getLogger(TAG);

    /**
     * One minute in milliseconds; a fix older than this counts as stale.
     */
    private static final long LOCATION_DEPRECATION_DELAY        = 60 * 1000;
    /**
     * Two minutes in milliseconds, added to the stored disconnect time by isDisconnectedLongAgo.
     */
    public static final long DISCONNECT_DEVICE_DELAY            = 2 * 60 * 1000;

    public static boolean shouldSendTrips(final Context context) {
        final boolean isSaveTrip = Prefs.getBooleanProperty(context, R.string.key_save_trips, false);
        if (isSaveTrip) {
            if (isDisconnectedLongAgo(context)) {
                final ContentResolver contentResolver = context.getContentResolver();
                // Only whether any row exists matters; the null projection and selection fetch
                // every row of the table.
                final Cursor tripLocation = contentResolver.query(TextBusterContract.TripLocation.CONTENT_URI, null, null, null, null);
                try {
                    return tripLocation.moveToFirst();
                } finally {
                    // Closed in finally so the cursor is released even though the result is
                    // returned from inside the try.
                    tripLocation.close();
                }
            }
        }
        return false;
    }

    public static boolean isDisconnectedLongAgo(final Context context) {
        final long lastDisconnectTime = Prefs.getLongProperty(context, R.string.key_last_disconnect_time);
        long currentTime = new Date().getTime();
        // Example: a disconnect at 1,000,000 ms and a current time of 1,120,001 ms give 1,120,001
        // > 1,120,000, so true; exactly two minutes later gives false.
        return (currentTime > lastDisconnectTime + DISCONNECT_DEVICE_DELAY);
    }

    public static boolean isLocationOld(final Location location) {
        // A null location counts as old, so callers need no separate null check; a fix exactly
        // 60,000 ms old is still fresh.
        return location == null || new Date().getTime() - location.getTime() > LOCATION_DEPRECATION_DELAY;
    }

    public static ArrayList<String> getMacs(Context context) {
        ArrayList<String> macs = Lists.newArrayList();
        String arrayString = Prefs.getStringProperty(context, R.string.key_textbusters);
        if (!TextUtils.isEmpty(arrayString)) {
            JSONArray json;
            try {
                // The preference holds a JSON array of strings, so ["A","B"] yields two entries.
                json = new JSONArray(arrayString);
                for (int i = 0; i < json.length(); i++) {
                    macs.add(json.getString(i));
                }
            } catch (JSONException e) {
                // On malformed JSON the error is logged and any entries added before the failure
                // are kept; an empty or null string yields an empty list.
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return macs;
    }

}
