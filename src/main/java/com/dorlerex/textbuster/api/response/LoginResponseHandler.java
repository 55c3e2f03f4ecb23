package com.dorlerex.textbuster.api.response;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorlerex.textbuster.Config;
import com.dorlerex.textbuster.IntentExtras;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.service.InspectionWatchdog;
import com.dorlerex.textbuster.util.Prefs;

import org.json.JSONObject;

public class LoginResponseHandler extends BaseResponseHandler {
	private interface Tags {
		final static String MESSAGE = "message";
		final static String TOKEN = "token";
		final static String PHONE_NUMBERS = "parents";
	}
	
	private static final String GET_PHONE_NUMBERS_ACTION = "com.dorlerex.textbuster.watchdog.GET_PHONE_NUMBERS";
	private static final String PHONE_NUMBERS = "com.dorlerex.textbuster.watchdog.PHONE_NUMBERS";

	@Override
	protected boolean handleJson(final Context context, final JSONObject json, final Bundle resultData) throws Exception {
        final boolean result;
		// Success means "message" is absent or JSON null; any other value is treated as an error.
		if (json.isNull(Tags.MESSAGE)) {
            // get and getJSONArray throw JSONException if "token" is missing or "parents" is not
            // an array, and then nothing below runs.
            final String authToken = json.get(Tags.TOKEN).toString();
			String phoneNumbers = json.getJSONArray(Tags.PHONE_NUMBERS).toString();
            final Intent phoneNumbersIntent = new Intent();
			phoneNumbersIntent.setAction(GET_PHONE_NUMBERS_ACTION);
			// Restricting the broadcast to the companion's package keeps the phone numbers from
			// reaching other apps' receivers.
			phoneNumbersIntent.setPackage(Config.WATCHDOG_PACKAGE_NAME);
			phoneNumbersIntent.putExtra(PHONE_NUMBERS, phoneNumbers);
			context.sendBroadcast(phoneNumbersIntent);
			context.startService(new Intent(context, InspectionWatchdog.class));
            // The broadcast and the service start happen before these preferences are written.
            Prefs.setStringProperty(context, R.string.key_phone_numbers, phoneNumbers);
            Prefs.setStringProperty(context, R.string.key_auth_token, authToken);
            result = true;
        } else {
            final String message = json.get(Tags.MESSAGE).toString();
            // The server's message is passed back under this extra and the call returns false.
            resultData.putString(IntentExtras.EXTRA_ERROR_MESSAGE, message);
            result = false;
        }

        return result;
	}
}
