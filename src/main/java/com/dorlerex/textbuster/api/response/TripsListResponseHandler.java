package com.dorlerex.textbuster.api.response;

import android.content.Context;
import android.os.Bundle;

import com.dorlerex.textbuster.model.Constants;
import com.drarivio.android.api.HttpUtils;
import com.drarivio.android.api.Request;
import com.drarivio.android.api.ResponseHandler;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends ResponseHandler directly because this body is a top-level JSON array, which
 * BaseResponseHandler would reject.
 */
public class TripsListResponseHandler extends ResponseHandler {
    private static final String TAG = TripsListResponseHandler.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(TAG);

    @Override
    public boolean handleResponse(final Context context, final HttpResponse response, final Request apiRequest,
                                  final Bundle resultData) throws Exception {
    	
    	ArrayList<String> trips = new ArrayList<String>();
    	
        final String body = HttpUtils.readHttpResponse(response);
        LOG.debug("Trips list: {}", body);
        final JSONArray json = new JSONArray(body);
        for (int i = 0; i<json.length(); i++){
        	// Throws if an element is not an object; setTrips is then never reached.
        	// Each trip is kept as its JSON text.
        	trips.add(json.getJSONObject(i).toString());
        }
        // Always reports success once the whole array has parsed.
        Constants.myUserStatus.setTrips(trips);

        return true;
    }
}
