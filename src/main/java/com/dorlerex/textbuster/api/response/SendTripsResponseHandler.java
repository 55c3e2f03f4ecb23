package com.dorlerex.textbuster.api.response;

import android.content.Context;
import android.os.Bundle;

import com.dorlerex.textbuster.Config;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.provider.TextBusterContract;
import com.dorlerex.textbuster.provider.TextBusterDatabase;
import com.dorlerex.textbuster.util.Prefs;
import com.drarivio.android.api.HttpUtils;
import com.drarivio.android.api.Request;
import com.drarivio.android.api.ResponseHandler;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendTripsResponseHandler extends ResponseHandler {
    private static final String TAG = SendTripsResponseHandler.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(TAG);

    /**
     * Selects the ids of the oldest rows, up to the bind argument in number, relying on _ID
     * growing with insertion order.
     */
    private static final String DELETE_WHERE =
            TextBusterContract.TripLocation._ID + " in (select " + TextBusterContract.TripLocation._ID + " from "
                    + TextBusterDatabase.Tables.LOCATIONS + " order by " + TextBusterContract.TripLocation._ID
                    + " asc limit ?)";

    @Override
    public boolean handleResponse(final Context context, final HttpResponse response, final Request apiRequest,
                                  final Bundle resultData) throws Exception {
        // Only the status code decides success; the body is read just for logging.
        final int code = response.getStatusLine().getStatusCode();
        LOG.debug("Code of Http response: " + code);
        final String body = HttpUtils.readHttpResponse(response);
        LOG.debug("Response: {}", body);

        boolean result = false;

        // See how many locations we want to send at once
        final int currentSendCount = Prefs.getIntProperty(context, R.string.key_send_locations_count, Config.SEND_LOCATIONS_COUNT_DEFAULT);
        int newSendCount = currentSendCount;
        // Any status but 200, including other 2xx codes, counts as a failure and deletes nothing.
        if (code == 200) {
            // SQLite has no DELETE ... LIMIT, so the oldest rows are selected through a subquery:
            // as many as were sent, since rows stored meanwhile are newer and still unsent.
            final int sentCount = new JSONObject(apiRequest.getStringEntity()).getJSONArray("locations").length();
            context.getContentResolver().delete(TextBusterContract.TripLocation.CONTENT_URI, DELETE_WHERE, new String[] { String.valueOf(sentCount) });
            // Doubles after a success until the count reaches 1024: 256 -> 512 -> 1024, and 1024
            // stays.
            if (currentSendCount < Config.SEND_LOCATIONS_COUNT_MAX) newSendCount *= 2;
            result = true;
        } else {
            // Halves after a failure until the count reaches 64: 256 -> 128 -> 64, and 64 stays.
            // Starting from 256, the count stays a power of two from 64 to 1024.
            if (currentSendCount > Config.SEND_LOCATIONS_COUNT_MIN) newSendCount /= 2;
        }

        Prefs.setIntProperty(context, R.string.key_send_locations_count, newSendCount);
        LOG.debug("Tried to send {} points, next time we'll send {} points.", currentSendCount, newSendCount);

        return result;
    }
}
