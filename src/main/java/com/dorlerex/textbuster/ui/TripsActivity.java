/*
 * Rows are built once in onCreate from Constants.myUserStatus, so trips loaded later appear only
 * when the screen is created again. Each trip's JSON becomes a map whose values SimpleAdapter
 * shows in list_item_trip.
 */
package com.dorlerex.textbuster.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.model.Constants;
import com.dorlerex.textbuster.util.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the trips loaded for the account, each with its start date and time, from and to.
 */
public class TripsActivity extends ListActivity {

    /**
     * FROM[i] fills the view TO[i]; "start" and "end" are also the JSON keys read, so start goes
     * to R.id.from and end to R.id.to.
     */
    private static final String[] FROM = { "date", "start", "end" };
    private static final int[] TO = { R.id.date, R.id.from, R.id.to };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trips_history);

        ArrayList<Map<String, String>> rows = Lists.newArrayList();
        for (String trip : Constants.myUserStatus.getTrips()) {
            try {
                JSONObject json = new JSONObject(trip);
                Map<String, String> row = new HashMap<String, String>();
                // start_time is milliseconds since the epoch as a string, shown in the default
                // time zone: "0" in UTC with an English locale gives "Jan. 01 12:00  AM".
                row.put(FROM[0], new DateTime(Long.parseLong(json.getString("start_time"))).toString("MMM. dd hh:mm  aa"));
                row.put(FROM[1], json.getString(FROM[1]));
                row.put(FROM[2], json.getString(FROM[2]));
                rows.add(row);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setListAdapter(new SimpleAdapter(this, rows, R.layout.list_item_trip, FROM, TO));
    }
}
