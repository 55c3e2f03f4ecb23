/*
 * Checks TripsActivity's list against trips placed as JSON strings in the shared
 * Constants.myUserStatus. Two trips give two rows showing their start and end text, and an empty
 * list shows the empty view with text_no_trips_yet.
 */
package com.dorlerex.textbuster.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.model.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripsActivityTest {

    @Test
    public void listsTheLoadedTripsOrSaysThereAreNone() {
        // Trips are set before the activity is built, so they are already there when it is set up.
        Constants.myUserStatus.setTrips(new ArrayList<String>(Arrays.asList(
                "{\"trip_id\":1,\"start_time\":\"1700000000000\",\"start\":\"52.52, 13.40\",\"end\":\"52.51, 13.45\"}",
                "{\"trip_id\":2,\"start_time\":\"1700003600000\",\"start\":\"52.51, 13.45\",\"end\":\"52.52, 13.40\"}")));
        TripsActivity trips = Robolectric.buildActivity(TripsActivity.class).setup().get();
        ListView list = trips.getListView();
        // Lays out the adapter's rows so that child views exist to inspect.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // The second row shows the second trip, with "start" in from and "end" in to.
        assertEquals("52.51, 13.45", ((TextView) list.getChildAt(1).findViewById(R.id.from)).getText().toString());
        assertEquals("52.52, 13.40", ((TextView) list.getChildAt(1).findViewById(R.id.to)).getText().toString());

        // myUserStatus is static, so the empty list must replace the earlier trips before the next
        // activity is built.
        Constants.myUserStatus.setTrips(new ArrayList<String>());
        trips = Robolectric.buildActivity(TripsActivity.class).setup().get();
        TextView empty = (TextView) trips.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(trips.getString(R.string.text_no_trips_yet), empty.getText().toString());
    }
}
