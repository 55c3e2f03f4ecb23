/*
 * Registers and lists textbuster devices for this phone. The constructor caches the
 * TelephonyManager, and each call puts the device id, and for registration the MAC and auth token,
 * straight into the URL path of a POST with no body.
 */
package com.dorlerex.textbuster.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorlerex.textbuster.Config;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.api.response.GetMyTextbustersResponseHandler;
import com.dorlerex.textbuster.util.Prefs;
import com.drarivio.android.api.BaseApiHelper;
import com.drarivio.android.api.Request;
import com.drarivio.android.api.ResponseReceiver;

public class TextbusterApiHelper extends BaseApiHelper {

	private TelephonyManager mTelephonyManager;
	
    public TextbusterApiHelper(Context context, ResponseReceiver responseReceiver) {
        super(context, responseReceiver);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Builds the path /api/textbusters/create/{imei}/{mac}/{token} by plain concatenation, without
     * encoding.
     */
    public void sendNewMac(String mac) {
        // token
        String token = Prefs.getStringProperty(mContext, R.string.key_auth_token);
        
        // get imei
        String imei = mTelephonyManager.getDeviceId();

        // No response handler is set, unlike getMyTextBusters.
        Request.Builder builder = new Request.Builder(Config.BACKEND_URL + "/api/textbusters/create/" + imei + "/" + mac + "/" + token, Request.RequestMethod.POST);

        sendRequest(builder.create());
    }

    public void getMyTextBusters() {
    	// get imei
        String imei = mTelephonyManager.getDeviceId();
        
        // Only the device id identifies the caller here; no token is sent.
        Request.Builder builder = new Request.Builder(Config.BACKEND_URL + "/api/get_textbusters/" + imei, Request.RequestMethod.POST)
        		.setResponseHandler(GetMyTextbustersResponseHandler.class);
        		
    			
        sendRequest(builder.create());
    }
}
