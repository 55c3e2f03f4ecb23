/*
 * Sends account requests to the backend: signup, login and password change each build a JSON body,
 * attach it to a POST to BACKEND_URL plus an endpoint path, and hand the request to the inherited
 * sendRequest. The chosen response handler class parses the reply, and the ResponseReceiver passed
 * to the constructor is handed to the base class. The password change reads the auth token from
 * Prefs, so it assumes a login has stored one.
 */
package com.dorlerex.textbuster.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorlerex.textbuster.Config;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.api.response.LoginResponseHandler;
import com.dorlerex.textbuster.api.response.SignupResponseHandler;
import com.dorlerex.textbuster.util.Prefs;
import com.drarivio.android.api.BaseApiHelper;
import com.drarivio.android.api.Request;
import com.drarivio.android.api.ResponseReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthApiHelper extends BaseApiHelper {

    public AuthApiHelper(Context context, ResponseReceiver responseReceiver) {
        super(context, responseReceiver);
    }

    /**
     * The body carries device, email, password and password_confirmation. The request goes out
     * only if every step succeeds.
     */
    public void signup(String device, String email, String password, String confirmation) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device", device);
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("password_confirmation", confirmation);

            Request.Builder builder = new Request.Builder(Config.BACKEND_URL + "/api/sign_up", Request.RequestMethod.POST)
                    .setStringEntity(jsonObject.toString())
                    .setResponseHandler(SignupResponseHandler.class);

            sendRequest(builder.create());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The device id from TelephonyManager is sent as "imei" beside the credentials.
     */
    public void login(String email, String password) {
    	TelephonyManager telephonyManager = ((TelephonyManager) mContext
    			.getSystemService(Context.TELEPHONY_SERVICE));

    	// This call sits outside the try, so an exception thrown here escapes login instead of
    	// being printed.
    	String imei = telephonyManager.getDeviceId();
        try {
        	JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("imei", imei);

            Request.Builder builder = new Request.Builder(Config.BACKEND_URL + "/api/login", Request.RequestMethod.POST)
                    .setStringEntity(jsonObject.toString())
                    .setResponseHandler(LoginResponseHandler.class);

            sendRequest(builder.create());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the stored token with the current and new passwords; if Prefs holds no token, whatever
     * it returns goes into the body as is.
     */
    public void changePassword(String oldPassword, String newPassword, String confirmNewPassword) {
        try {
        	JSONObject jsonObject = new JSONObject();
            // token
            String token = Prefs.getStringProperty(mContext, R.string.key_auth_token);

            jsonObject.put("token", token);
            jsonObject.put("current_password", oldPassword);
            jsonObject.put("new_password", newPassword);
            jsonObject.put("confirm_new_password", confirmNewPassword);

            // The reply is parsed by the same handler class that signup uses.
            Request.Builder builder = new Request.Builder(Config.BACKEND_URL + "/api/change_password", Request.RequestMethod.POST)
                    .setStringEntity(jsonObject.toString())
                    .setResponseHandler(SignupResponseHandler.class);

            sendRequest(builder.create());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
