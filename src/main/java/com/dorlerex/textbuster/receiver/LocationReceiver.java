/*
 * Nothing in the intent is used: the fix is read from the app's locator when the broadcast
 * arrives. The trip uuid is read from prefs at each insert, so it is null if key_local_trip_id was
 * never set.
 */
package com.dorlerex.textbuster.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.TextbusterApp;
import com.dorlerex.textbuster.provider.TextBusterContract;
import com.dorlerex.textbuster.util.Prefs;
import com.dorlerex.textbuster.util.TextBusterUtils;

/**
 * Receives {@link TextbusterApp#ACTION_LOCATION_UPDATE} from the locator and, while trips are
 * saved, stores each fresh fix under the current trip uuid.
 */
public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Prefs.getBooleanProperty(context, R.string.key_save_trips, false)) {
            return;
        }
        Location location = ((TextbusterApp) context.getApplicationContext()).getLocator().getLocation();
        // In TripsTest a fix 61 seconds old is not stored while a fix of age zero is.
        if (TextBusterUtils.isLocationOld(location)) {
            return;
        }
        ContentValues values = TextBusterContract.TripLocation.fromLocation(location);
        values.put(TextBusterContract.TripLocation.TRIP_UUID, Prefs.getStringProperty(context, R.string.key_local_trip_id));
        values.put(TextBusterContract.TripLocation.IS_LAST, 0);
        // The insert goes through TextBusterProvider, whose insertOrThrow lets a failed write
        // escape onReceive as an exception.
        context.getContentResolver().insert(TextBusterContract.TripLocation.CONTENT_URI, values);
    }
}
