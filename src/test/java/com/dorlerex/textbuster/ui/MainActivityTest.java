package com.dorlerex.textbuster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.TestSupport;
import com.dorlerex.textbuster.api.TripsApiHelper;
import com.dorlerex.textbuster.provider.TextBusterContract.TripLocation;
import com.dorlerex.textbuster.service.TextbusterService;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNewestUploadedTrip() throws Exception {
        TestSupport.login();
        long start = 1700000000000L;
        for (String[] fix : new String[][] { { "52.52", "13.40" }, { "52.51", "13.45" } }) {
            ContentValues values = new ContentValues();
            values.put(TripLocation.TRIP_UUID, "home-trip");
            values.put(TripLocation.TIME, start);
            values.put(TripLocation.LATITUDE, fix[0]);
            values.put(TripLocation.LONGITUDE, fix[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(TripLocation.CONTENT_URI, values);
        }
        new TripsApiHelper(RuntimeEnvironment.getApplication(), null).sendTrips();
        TestSupport.await(() -> {
            try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(TripLocation.CONTENT_URI, null, null, null, null)) {
                return rows.getCount() == 0;
            }
        });

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> !text(home, R.id.from).isEmpty());
        assertEquals("52.52, 13.40", text(home, R.id.from));
        assertEquals("52.51, 13.45", text(home, R.id.to));
        assertEquals(new DateTime(start).toString("hh:mm  aa"), text(home, R.id.tripstarttime));
        assertTrue(text(home, R.id.date).endsWith(new DateTime(start).toString(". dd")));
    }

    @Test
    public void buttonsOpenTheirScreensAndPairingStartsTheService() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[][] buttons = { { "Pair with TextBuster", DetectActivity.class.getName() },
                { "Trips history", TripsActivity.class.getName() }, { "Settings", SettingsActivity.class.getName() },
                { "More", MoreActivity.class.getName() } };
        for (String[] button : buttons) {
            TestSupport.click(home, button[0]);
            assertEquals(button[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        Intent pair = new Intent(home, DetectActivity.class);
        shadowOf(home).receiveResult(pair, Activity.RESULT_OK, new Intent().putExtra("MAC", "00:11:22:33:44:55"));
        assertEquals("Paired successfully with TB device 00:11:22:33:44:55", ShadowToast.getTextOfLatestToast());
        assertEquals(TextbusterService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

        TestSupport.click(home, "Logout");
        assertTrue(home.isFinishing());
    }
}
