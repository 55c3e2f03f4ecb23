package com.drarivio.android.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Special implementation of the {@link ResultReceiver} that safely works with
 * detachable listeners, such as an implementation that might be interested in
 * result, but might disappear before the request finishes. Results are only
 * forwarded while a {@link ResponseReceiver} is attached.
 */
class DetachableResultReceiver extends ResultReceiver {
    private ResponseReceiver mReceiver;

    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void clearReceiver() {
        mReceiver = null;
    }

    public void setReceiver(ResponseReceiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // While no receiver is attached, results are dropped, not queued; a receiver attached
        // later never sees them.
        if (mReceiver != null) {
        	// A missing token reads as -1, so callbacks receive -1 when the sender set none.
        	int token = resultData.getInt("com.drarivio.android.api.EXTRA_TOKEN", -1);
        	
            // 1 = finished, 2 = failed, 3 = error
            switch(resultCode) {
            	// Result codes other than 1, 2 and 3 match no case and reach no callback.
            	case 1 : {
            		mReceiver.onRequestSuccess(token, resultData);
            		break;
            	}
            	case 2 : {
            		mReceiver.onRequestFailure(token, resultData);
            		break;
            	}
            	case 3 : {
            		// If the bundle holds no exception under this key, onError receives null.
            		Exception error = (Exception) resultData.getSerializable("com.drarivio.android.api.EXTRA_RESPONSE_EXCEPTION");
            		mReceiver.onError(token, error);
            		break;
            	}
            }
        }
    }
}
