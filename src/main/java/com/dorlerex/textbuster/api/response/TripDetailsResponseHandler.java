package com.dorlerex.textbuster.api.response;

import android.content.Context;
import android.os.Bundle;

import com.dorlerex.textbuster.model.Constants;

import org.json.JSONObject;

public class TripDetailsResponseHandler extends BaseResponseHandler {
	private interface Tags {
		final static String TRIP_ID = "trip_id";
	}

	@Override
	protected boolean handleJson(final Context context, final JSONObject json, final Bundle resultData) throws Exception {
		// optInt gives 0 when "trip_id" is missing or not a number, so 0 is treated as failure and
		// the details are not stored.
		int tripId = json.optInt(Tags.TRIP_ID);
		final boolean result;
		if (tripId != 0){
			Constants.myUserStatus.addDetails(json.toString() , tripId);
			result = true;
		}else{
			result = false;
		}
		return result;
	}

}
