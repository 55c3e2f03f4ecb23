/*
 * Tests LoginActivity against the test backend started in setUp: a good login, missing or wrong
 * credentials, and the forgot-password link. logIn fills email and password and clicks Login. The
 * good-login test checks what the activity leaves behind: started services and the activity in
 * order, phone numbers stored and broadcast to the watchdog package, an auth token, a trip id, an
 * empty paired list, and the email remembered by a fresh screen.
 */
package com.dorlerex.textbuster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.dorlerex.textbuster.Config;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.TestSupport;
import com.dorlerex.textbuster.service.InspectionWatchdog;
import com.dorlerex.textbuster.service.TextbusterService;
import com.dorlerex.textbuster.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        TestSupport.click(login, "Login");
    }

    @Test
    public void goodCredentialsStoreTheAccountAndOpenHome() throws Exception {
        shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Building the activity has already started TextbusterService; consuming it here means the
        // next service seen after login is the watchdog.
        assertEquals(TextbusterService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        // The spaces around the email check trimming, since the fresh screen at the end must show
        // it without them.
        logIn(" driver@example.com ", "drive-safe");
        // key_textbusters becoming non-null marks the end of the login work, which completes after
        // the click returns.
        TestSupport.await(() -> Prefs.getStringProperty(login, R.string.key_textbusters) != null);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(InspectionWatchdog.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
        assertEquals("[\"+15550100\",\"+15550101\"]", Prefs.getStringProperty(login, R.string.key_phone_numbers));
        // The first broadcast must carry the same JSON array, sent only to
        // Config.WATCHDOG_PACKAGE_NAME.
        Intent numbers = shadowOf(login.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.dorlerex.textbuster.watchdog.GET_PHONE_NUMBERS", numbers.getAction());
        assertEquals(Config.WATCHDOG_PACKAGE_NAME, numbers.getPackage());
        assertEquals("[\"+15550100\",\"+15550101\"]", numbers.getStringExtra("com.dorlerex.textbuster.watchdog.PHONE_NUMBERS"));
        assertNotNull(Prefs.getStringProperty(login, R.string.key_auth_token));
        assertNotNull(Prefs.getStringProperty(login, R.string.key_local_trip_id));
        // The server gives this account no paired devices, so the list is stored as an empty JSON
        // array.
        assertEquals("[]", Prefs.getStringProperty(login, R.string.key_textbusters));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("driver@example.com", ((EditText) again.findViewById(R.id.edit_email)).getText().toString());
    }

    @Test
    public void missingOrBadCredentialsShowTheLoginError() throws Exception {
        // An empty password gets the same "Login error!" dialog as a server rejection, but with
        // the local message.
        logIn("driver@example.com", "");
        assertEquals("Please enter Email and Password.", TestSupport.awaitDialog("Login error!"));

        logIn("driver@example.com", "wrong");
        assertEquals("Invalid email or password.", TestSupport.awaitDialog("Login error!"));
        // A failed login stores no token and opens no activity.
        assertNull(Prefs.getStringProperty(login, R.string.key_auth_token));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordOpensTheWebPage() {
        TestSupport.click(login, "Forgot password?");
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.service.example/admin/login", view.getDataString());
    }
}
