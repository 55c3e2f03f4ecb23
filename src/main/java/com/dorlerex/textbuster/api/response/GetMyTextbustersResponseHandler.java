package com.dorlerex.textbuster.api.response;

import android.content.Context;
import android.os.Bundle;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.util.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMyTextbustersResponseHandler extends BaseResponseHandler {
    @Override
    protected boolean handleJson(final Context context, final JSONObject json, final Bundle resultData) throws Exception {
        // optJSONArray gives null when the key is missing or is not an array; the stored list is
        // then left as it was, and the call still returns true.
        final JSONArray textbustersArray = json.optJSONArray(Tags.TEXTBUSTERS);
        // The array is stored as its JSON text.
        if (textbustersArray != null) Prefs.setStringProperty(context, R.string.key_textbusters, textbustersArray.toString());
        return true;
    }

    private interface Tags {
        final static String TEXTBUSTERS = "textbusters";
    }
}
