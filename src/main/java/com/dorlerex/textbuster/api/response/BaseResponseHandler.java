package com.dorlerex.textbuster.api.response;

import android.content.Context;
import android.os.Bundle;

import com.drarivio.android.api.HttpUtils;
import com.drarivio.android.api.Request;
import com.drarivio.android.api.ResponseHandler;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base handler that reads the response body and passes it on as JSON.
 */
public abstract class BaseResponseHandler extends ResponseHandler {
    private static final String TAG = BaseResponseHandler.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(TAG);

    @Override
    public boolean handleResponse(final Context context, final HttpResponse response, final Request apiRequest, final Bundle resultData) throws Exception {
        // The whole body is read as a string, then logged before any parsing, so a malformed body
        // still shows up in the debug log.
        final String body = HttpUtils.readHttpResponse(response);
        LOG.debug("response: {}", body);

        // Throws JSONException if the body is not a JSON object, for example when it is empty or a
        // top-level array; the exception propagates to the caller.
        return handleJson(context, new JSONObject(body), resultData);
    }

    /**
     * Handle the JSON response
     * 
     * @param context the context
     * @param json the json
     * @param resultData the result data
     * @return true on success
     */
    protected abstract boolean handleJson(final Context context, final JSONObject json, final Bundle resultData) throws Exception;
}
