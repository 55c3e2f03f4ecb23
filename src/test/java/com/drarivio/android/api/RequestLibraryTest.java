/*
 * Runs the app's API helpers against the backend started before the tests and checks, through
 * Recorder, which callback each request ends in. An exception in a response handler must reach
 * onError, other calls succeed or fail by their HTTP status, and a helper given a null receiver
 * still sends its request.
 */
package com.drarivio.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.TestSupport;
import com.dorlerex.textbuster.api.AuthApiHelper;
import com.dorlerex.textbuster.api.TextbusterApiHelper;
import com.dorlerex.textbuster.api.TripsApiHelper;
import com.dorlerex.textbuster.util.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestLibraryTest {

    /** Keeps each result (1 success, 2 failure, 3 error), checking it arrives on the main thread. */
    public static class Recorder implements ResponseReceiver {
        /**
         * Codes are kept in arrival order, and next() takes the oldest, so each next() call pairs
         * with one request in the order they were issued.
         */
        private final List<Integer> mCodes = new ArrayList<>();
        /**
         * Set on every callback, and to null for success and failure, so read it right after the
         * next() that returned 3.
         */
        public Exception error;

        public void onRequestSuccess(int id, Bundle resultData) { got(1, null); }
        public void onRequestFailure(int id, Bundle resultData) { got(2, null); }
        public void onError(int id, Exception e) { got(3, e); }

        private void got(int code, Exception e) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            error = e;
            mCodes.add(code);
        }

        public int next() throws InterruptedException {
            TestSupport.await(() -> !mCodes.isEmpty());
            return mCodes.remove(0);
        }
    }

    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty Recorder.
     */
    private final Recorder mResult = new Recorder();

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @Test
    public void errorCarriesTheException() throws Exception {
        // the 401 body is an object, so the trips list handler throws
        Prefs.setStringProperty(mApp, R.string.key_auth_token, "unknown");
        new TripsApiHelper(mApp, mResult).getTripsList();
        assertEquals(3, mResult.next());
        assertTrue(mResult.error instanceof JSONException);
    }

    @Test
    public void withoutHandlerTheStatusDecidesAndNullReceiverIsAllowed() throws Exception {
        // A fixed device id, so the MACs this test sends and reads back belong to one device.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-library");
        TextbusterApiHelper helper = new TextbusterApiHelper(mApp, mResult);
        helper.sendNewMac("00:00:00:00:00:01");
        // No login has stored a valid token yet, so this registration is expected to fail, and MAC
        // 01 is never stored.
        assertEquals(2, mResult.next());
        new AuthApiHelper(mApp, mResult).login("driver@example.com", "drive-safe");
        assertEquals(1, mResult.next());
        // With no receiver nothing is queued; only the stored list checked at the end shows that
        // the 02 registration happened.
        new TextbusterApiHelper(mApp, null).sendNewMac("00:00:00:00:00:02");
        helper.sendNewMac("00:00:00:00:00:03");
        assertEquals(1, mResult.next());
        helper.getMyTextBusters();
        assertEquals(1, mResult.next());
        // Only 02 and 03 were accepted; the expected order needs the 02 request to reach the
        // backend before 03.
        assertEquals("[\"00:00:00:00:00:02\",\"00:00:00:00:00:03\"]", Prefs.getStringProperty(mApp, R.string.key_textbusters));
    }
}
