/*
 * Both tests share one backend started once per class. The first feeds simulated GPS fixes through
 * the locator to LocationReceiver and checks what it stores. The second uploads stored rows
 * through TripsApiHelper, checks the rows left and the next batch size after successes and
 * refusals, and reads the uploaded trip back on the home screen. mResult.next is compared with
 * BaseApiHelper's codes, 1 for success and 2 for failure.
 */
package com.dorlerex.textbuster.api;

import static com.dorlerex.textbuster.provider.TextBusterContract.TripLocation.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.TestSupport;
import com.dorlerex.textbuster.model.Constants;
import com.dorlerex.textbuster.ui.MainActivity;
import com.dorlerex.textbuster.util.Prefs;
import com.drarivio.android.api.RequestLibraryTest.Recorder;

import java.util.Date;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final Recorder mResult = new Recorder();

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @Test
    public void recordsFreshFixesWhileSavingTrips() {
        ShadowLocationManager gps = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Prefs.setStringProperty(mApp, R.string.key_local_trip_id, "trip-1");
        // Sent before key_save_trips is on, so the receiver returns early and fix 1 is not stored.
        fix(gps, 1, 0);
        Prefs.setBooleanProperty(mApp, R.string.key_save_trips, true);
        // Saving is on but this fix is 61 seconds old, so it is dropped; only fix 3 should remain.
        fix(gps, 2, 61000);
        fix(gps, 3, 0);
        Cursor rows = mApp.getContentResolver().query(CONTENT_URI, new String[] {TRIP_UUID, IS_LAST, LATITUDE}, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The latitude comes back as "3.0" because a real value read as text keeps its decimal.
        assertEquals("trip-1 0 3.0", rows.getString(0) + " " + rows.getString(1) + " " + rows.getString(2));
        rows.close();
    }

    private static void fix(ShadowLocationManager gps, int n, long age) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(n);
        location.setTime(new Date().getTime() - age);
        // n minutes of elapsed time, so each simulated fix is later than the one before.
        location.setElapsedRealtimeNanos(n * 60_000_000_000L);
        gps.simulateLocation(location);
        // Runs the main-looper work the fix set off, so the broadcast is handled before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadsOldestRowsThenHomeShowsTheTrip() throws Exception {
        TripsApiHelper trips = new TripsApiHelper(mApp, mResult);
        trips.sendTrips();
        new AuthApiHelper(mApp, mResult).signup("imei-trips", UUID.randomUUID() + "@example.com", "pw", "pw");
        assertEquals(1, mResult.next());
        // 257 rows: 256 of trip a with latitude and time 0 to 255, then one row of trip b with
        // latitude 256.
        ContentValues[] rows = new ContentValues[257];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(TRIP_UUID, i < 256 ? "a" : "b");
            rows[i].put(TIME, i);
            rows[i].put(LATITUDE, i);
            rows[i].put(LONGITUDE, -i);
            rows[i].put(IS_LAST, 0);
        }
        // Rows are inserted in array order, so ids ascend with i and the lowest-id batch of 256 is
        // exactly trip a.
        mApp.getContentResolver().bulkInsert(CONTENT_URI, rows);
        trips.sendTrips();
        assertEquals(1, mResult.next());
        // The batch used 256, the default assertState also falls back to; after the success only
        // the trip b row is left, and the next batch is expected to be 512.
        assertState("256", 512);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen fills its trip views after its own request returns, so the test waits
        // for R.id.to to have text.
        TestSupport.await(() -> text(home, R.id.to).length() > 0);
        // From is the first point of trip a, latitude 0 and longitude 0; to is its last, latitude
        // 255 and longitude -255.
        assertEquals("0, 0 255, -255", text(home, R.id.from) + " " + text(home, R.id.to));
        // The start time shown is TIME 0 of trip a's first row, in the default time zone.
        assertEquals(new DateTime(0).toString("hh:mm  aa"), text(home, R.id.tripstarttime));
        JSONObject trip = new JSONObject(Constants.myUserStatus.getTrips().get(0));
        trips.getTripDetails(trip.getInt("trip_id"));
        assertEquals(1, mResult.next());
        // An id 1000 past a real trip is expected to be refused with code 2.
        trips.getTripDetails(trip.getInt("trip_id") + 1000);
        assertEquals(2, mResult.next());

        String token = Prefs.getStringProperty(mApp, R.string.key_auth_token);
        // With a token the backend does not know, uploads fail and no rows are deleted; the
        // expected batch sizes go from 512 to 256, and a batch set to 64 stays 64.
        Prefs.setStringProperty(mApp, R.string.key_auth_token, "unknown");
        trips.sendTrips();
        assertEquals(2, mResult.next());
        assertState("256", 256);
        Prefs.setIntProperty(mApp, R.string.key_send_locations_count, 64);
        trips.sendTrips();
        assertEquals(2, mResult.next());
        assertState("256", 64);
        Prefs.setStringProperty(mApp, R.string.key_auth_token, token);
        // The real token again and a batch of 1024, so every row left is selected.
        Prefs.setIntProperty(mApp, R.string.key_send_locations_count, 1024);
        // a fix stored just before the delete (third resolver call) stays for the next upload
        new TripsApiHelper(new ContextWrapper(mApp) {
            int mCalls;
            public ContentResolver getContentResolver() {
                if (++mCalls == 3) mApp.getContentResolver().insert(CONTENT_URI, rows[0]);
                return super.getContentResolver();
            }
        }, mResult).sendTrips();
        assertEquals(1, mResult.next());
        // Only the row inserted mid-upload is left, and the batch size stays 1024.
        assertState("0", 1024);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latitudes of the rows left and the next batch size. */
    private void assertState(String latitudes, int count) {
        StringBuilder left = new StringBuilder();
        Cursor rows = mApp.getContentResolver().query(CONTENT_URI, new String[] {LATITUDE}, null, null, null);
        while (rows.moveToNext()) left.append(rows.getString(0));
        rows.close();
        // Latitudes are joined with no separator, so "256" means one row with latitude 256; an
        // unset batch size reads as 256.
        assertEquals(latitudes + " " + count, left + " " + Prefs.getIntProperty(mApp, R.string.key_send_locations_count, 256));
    }
}
