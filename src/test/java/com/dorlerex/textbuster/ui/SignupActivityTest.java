/*
 * Tests SignupActivity against the test backend. setUp starts the backend, builds the activity and
 * gives the telephony shadow a device ID; submit fills email, password and confirmation (editText1
 * to editText3) and clicks Submit. One test checks that a new account stores an auth token, toasts
 * and finishes. The other checks that empty or mismatched fields toast with no dialog, and that an
 * email the backend already has brings the server's message in a dialog.
 */
package com.dorlerex.textbuster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.TestSupport;
import com.dorlerex.textbuster.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    private SignupActivity signup;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        shadowOf((TelephonyManager) signup.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    private void submit(String email, String password, String confirmation) {
        ((EditText) signup.findViewById(R.id.editText1)).setText(email);
        ((EditText) signup.findViewById(R.id.editText2)).setText(password);
        ((EditText) signup.findViewById(R.id.editText3)).setText(confirmation);
        TestSupport.click(signup, "Submit");
    }

    @Test
    public void newAccountGetsATokenAndReturnsToLogin() throws Exception {
        submit("new-driver@example.com", "road", "road");
        // Polls because the sign-up completes after the click returns.
        TestSupport.await(signup::isFinishing);
        assertEquals("You signed up with TextBuster", ShadowToast.getTextOfLatestToast());
        assertNotNull(Prefs.getStringProperty(signup, R.string.key_auth_token));
    }

    @Test
    public void fieldsAreCheckedBeforeTheServerAndItsMessageIsShown() throws Exception {
        // An empty confirmation alone counts as a missing field.
        submit("someone@example.com", "road", "");
        assertEquals(signup.getString(R.string.toast_all_fields_are_required), ShadowToast.getTextOfLatestToast());
        submit("someone@example.com", "road", "rode");
        assertEquals(signup.getString(R.string.toast_passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        // No dialog means neither refusal reached the server, whose errors come as dialogs.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        submit("driver@example.com", "road", "road");
        assertEquals("The email has already been taken.", TestSupport.awaitDialog("Sign up error"));
        assertFalse(signup.isFinishing());
    }
}
