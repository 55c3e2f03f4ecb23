package com.dorlerex.textbuster.api.response;

import android.content.Context;
import android.os.Bundle;

import com.dorlerex.textbuster.IntentExtras;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.util.Prefs;

import org.json.JSONObject;

public class SignupResponseHandler extends BaseResponseHandler {
	private interface Tags {
		final static String MESSAGE = "message";
		final static String TOKEN = "token";
	}

	@Override
	protected boolean handleJson(final Context context, final JSONObject json, final Bundle resultData) throws Exception {
        final boolean result;
		// Success means "message" is absent or JSON null.
		if (json.isNull(Tags.MESSAGE)) {
            // Throws JSONException if "token" is missing, so nothing is stored in that case.
            final String authToken = json.getString(Tags.TOKEN);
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
