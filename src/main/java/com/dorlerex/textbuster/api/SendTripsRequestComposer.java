/*
 * Reads a batch of the oldest location rows through the content resolver, turns each row into a
 * JSON object keyed by column name, and posts them with the auth token as a JSON body. The body is
 * stored on the request before the entity is built from it, so the text sent and the text kept are
 * the same string. Any JSONException becomes an IllegalStateException, which BaseApiHelper.execute
 * catches and reports as result code 3.
 */
package com.dorlerex.textbuster.api;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.dorlerex.textbuster.Config;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.provider.TextBusterContract;
import com.dorlerex.textbuster.util.Prefs;
import com.drarivio.android.api.Request;
import com.drarivio.android.api.RequestComposer;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the token and the oldest stored locations, as many as key_send_locations_count says: the
 * rows that SendTripsResponseHandler deletes once the backend answers 200.
 */
public class SendTripsRequestComposer extends RequestComposer {

    /**
     * Cursor column i is PROJECTION[i], and the column names double as the JSON keys, so renaming
     * a contract column renames the field the backend receives.
     */
    public interface LocationQuery {
        String[] PROJECTION = {
                TextBusterContract.TripLocation.TRIP_UUID,
                TextBusterContract.TripLocation.TIME,
                TextBusterContract.TripLocation.LATITUDE,
                TextBusterContract.TripLocation.LONGITUDE,
                TextBusterContract.TripLocation.ALTITUDE,
                TextBusterContract.TripLocation.SPEED,
                TextBusterContract.TripLocation.BEARING,
                TextBusterContract.TripLocation.IS_LAST,
                TextBusterContract.TripLocation.ACCURACY,
        };
    }

    @Override
    public HttpRequestBase composeRequest(Context context, Request request) throws UnsupportedEncodingException {
        int sendLocationsCount = Prefs.getIntProperty(context,
                R.string.key_send_locations_count, Config.SEND_LOCATIONS_COUNT_DEFAULT);
        // The limit rides on the sort order, which the provider passes straight to the database: a
        // count of 64 gives ORDER BY _id ASC LIMIT 64, the 64 lowest ids.
        Cursor cursor = context.getContentResolver().query(TextBusterContract.TripLocation.CONTENT_URI,
                LocationQuery.PROJECTION, null, null, BaseColumns._ID + " ASC LIMIT " + sendLocationsCount);
        try {
            JSONArray locations = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject location = new JSONObject();
                for (int i = 0; i < LocationQuery.PROJECTION.length; i++) {
                    // Every value is read as text, so a latitude stored as 3 is sent as "3.0";
                    // org.json's put with a null value drops the key, so a null column is left out
                    // of that object.
                    location.put(LocationQuery.PROJECTION[i], cursor.getString(i));
                }
                locations.put(location);
            }
            JSONObject body = new JSONObject();
            body.put("token", Prefs.getStringProperty(context, R.string.key_auth_token));
            body.put("locations", locations);

            HttpPost post = new HttpPost(request.getUrl());
            request.setStringEntity(body.toString());
            StringEntity entity = new StringEntity(request.getStringEntity(), "UTF-8");
            entity.setContentType("application/json");
            post.setEntity(entity);
            return post;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            // Runs on success and on the exception path alike, after the rows have been copied
            // into JSON.
            cursor.close();
        }
    }
}
