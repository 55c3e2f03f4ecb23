/*
 * Talks to the trip endpoints: the two GET calls fetch the trip list or one trip, passing the
 * stored auth token as a query parameter. sendTrips first checks the local TripLocation provider
 * for stored rows and posts to /api/locations only when at least one exists.
 * SendTripsRequestComposer builds that body and SendTripsResponseHandler parses the reply.
 */
package com.dorlerex.textbuster.api;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.dorlerex.textbuster.Config;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.api.response.SendTripsResponseHandler;
import com.dorlerex.textbuster.api.response.TripDetailsResponseHandler;
import com.dorlerex.textbuster.api.response.TripsListResponseHandler;
import com.dorlerex.textbuster.provider.TextBusterContract;
import com.dorlerex.textbuster.util.Prefs;
import com.drarivio.android.api.BaseApiHelper;
import com.drarivio.android.api.Request;
import com.drarivio.android.api.ResponseReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TripsApiHelper extends BaseApiHelper {

    private final static String TAG = TripsApiHelper.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(TAG);

    public TripsApiHelper(Context context, ResponseReceiver responseReceiver) {
        super(context, responseReceiver);
    }


    public void getTripsList() {
        // token
        String token = Prefs.getStringProperty(mContext, R.string.key_auth_token);

        // The token is appended to the query string without encoding.
        Request.Builder builder = new Request.Builder(Config.BACKEND_URL + "/api/trips?token=" + token, Request.RequestMethod.GET)
                        .setResponseHandler(TripsListResponseHandler.class);

        sendRequest(builder.create());
    }


    public void getTripDetails(int tripId) {
        // token
        String token = Prefs.getStringProperty(mContext, R.string.key_auth_token);

        // For tripId 42 the path is /api/trips/42?token=... .
        Request.Builder builder = new Request.Builder(Config.BACKEND_URL + "/api/trips/" + tripId + "?token=" + token, Request.RequestMethod.GET)
                        .setResponseHandler(TripDetailsResponseHandler.class);

        sendRequest(builder.create());
    }


    /**
     * The count comes from the key_send_locations_count preference and defaults to 256 when unset.
     */
    public void sendTrips() {
        // get max locations count
        int sendLocationsCount = Prefs.getIntProperty(mContext,
                R.string.key_send_locations_count, Config.SEND_LOCATIONS_COUNT_DEFAULT);

        // check for stored locations
        Cursor cursor = mContext.getContentResolver().query(TextBusterContract.TripLocation.CONTENT_URI,
                SendTripsRequestComposer.LocationQuery.PROJECTION, null, null,
                BaseColumns._ID + " ASC LIMIT " + sendLocationsCount);

        try {
            // The cursor only tests whether any rows exist; the request body is built by the
            // composer, not from this cursor.
            if (cursor.moveToFirst()) {
                // post locations
                Request.Builder builder = new Request.Builder(Config.BACKEND_URL + "/api/locations", Request.RequestMethod.POST)
                        .setResponseHandler(SendTripsResponseHandler.class)
                        .setRequestComposer(SendTripsRequestComposer.class);
                sendRequest(builder.create());
            }
        }
        finally {
            // The finally block closes the cursor even if building or sending the request throws.
            cursor.close();
        }
    }

}
