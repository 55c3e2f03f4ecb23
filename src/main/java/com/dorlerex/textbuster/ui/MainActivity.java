/*
 * Home screen that shows the most recent trip. On creation it takes the shared
 * Constants.myUserStatus, shows a progress dialog and requests the trip list through
 * TripsApiHelper. Each response callback dismisses the dialog, but only success fills the trip
 * views, reading from the captured status object. The buttons open other screens. Pairing starts
 * DetectActivity for a result and, on RESULT_OK, shows the returned MAC and starts
 * TextbusterService.
 */
package com.dorlerex.textbuster.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.api.TripsApiHelper;
import com.dorlerex.textbuster.model.Constants;
import com.dorlerex.textbuster.model.UserStatus;
import com.dorlerex.textbuster.service.TextbusterService;
import com.drarivio.android.api.ResponseReceiver;

import java.text.SimpleDateFormat;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements ResponseReceiver {

    /**
     * Request code passed to startActivityForResult in onPairClick and matched again in
     * onActivityResult.
     */
    private static final int DETECT = 0x03;
    private UserStatus myUserStatus;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Copied once here. If Constants.myUserStatus is later pointed at a different object, this
        // field still refers to the old one.
        myUserStatus = Constants.myUserStatus;
        
        pd = ProgressDialog.show(this,
        		"Loading latest trips...",
                "Please wait...",
                true,
                false);
        
        new TripsApiHelper(this, this).getTripsList();
        
    }
    
    /**
     * Treats the last element of getTrips() as the latest trip and parses it as a JSON string.
     * With three trips, index 2 is used. A null status or an empty list leaves the views as the
     * layout defines them. Only JSONException is caught, and it is just logged.
     */
    private void initLastTrip() {
        if (myUserStatus != null && myUserStatus.getTrips().size() > 0) {
            try {
                JSONObject trip = new JSONObject(
                        myUserStatus.getTrips().get(
                                myUserStatus.getTrips().size() - 1));

                // start_time is parsed as epoch milliseconds and formatted as abbreviated month, a
                // dot and the two-digit day. SimpleDateFormat uses the device's default locale for
                // the month name.
                String date = new SimpleDateFormat("MMM. dd")
                        .format(new DateTime(Long.parseLong(
                                trip.getString("start_time"))).toDate());

                // Joda pattern: "hh" is the 12-hour clock and "aa" the AM/PM marker, with two
                // spaces between them.
                String startTime = new DateTime(Long.parseLong(
                                trip.getString("start_time"))).toString("hh:mm  aa");

                String from = trip.getString("start");
                String to = trip.getString("end");

                TextView dateV = (TextView) findViewById(R.id.date);
                dateV.setText(date);

                TextView startV = (TextView) findViewById(R.id.tripstarttime);
                startV.setText(startTime);

                TextView fromV = (TextView) findViewById(R.id.from);
                fromV.setText(from);

                TextView toV = (TextView) findViewById(R.id.to);
                toV.setText(to);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }

    }

    /**
     * Logging out here only closes this screen; no session or preference is cleared in this
     * method.
     */
    public void onLogoutClick(View v) {
        finish();
    }

    public void onPairClick(View v) {
        Intent i = new Intent(this, DetectActivity.class);
        startActivityForResult(i, DETECT);
    }

    public void onTripsHistoryClick(View v) {
        Intent tripsIntent = new Intent(this, TripsActivity.class);
        startActivity(tripsIntent);
    }

    public void onSettingsClick(View v) {
        Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
    }

    public void onMoreClick(View v) {
        Intent i = new Intent(this, MoreActivity.class);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent resultIntent) {
        // Only a RESULT_OK answer to the DETECT request is handled; cancels and other request
        // codes are ignored. The result Intent is read only in that case.
        switch (requestCode) {
            case DETECT:
                switch (resultCode) {
                    case RESULT_OK:
                        String mac = resultIntent.getStringExtra("MAC");
                        Toast.makeText(this,
                                "Paired successfully with TB device "+mac,
                                Toast.LENGTH_LONG).show();
                        Intent service = new Intent(
                                this, TextbusterService.class);
                        // If the service is already running, startService delivers another start
                        // command to it rather than creating a second instance.
                        startService(service);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestSuccess(int token, Bundle result) {
        pd.dismiss();
        
        // Trip views are filled only on success; on a failure or error they keep their layout
        // contents.
        initLastTrip();
    }

    @Override
    public void onRequestFailure(int token, Bundle result) {
        pd.dismiss();
    }

    @Override
    public void onError(int token, Exception e) {
        pd.dismiss();
    }
}
