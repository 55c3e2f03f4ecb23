/*
 * Exercises ChangePasswordActivity against the test backend after TestSupport logs in the shared
 * account. setUp starts the backend, logs in and builds the activity; submit fills the three
 * password fields and clicks Submit. One test checks that a valid change closes the screen with a
 * success toast. The other checks that empty or mismatched fields are refused by toast with no
 * dialog, and that a wrong current password keeps the screen open and shows the server's message
 * in a failure dialog.
 */
package com.dorlerex.textbuster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private ChangePasswordActivity change;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.login();
        change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    private void submit(String current, String password, String confirmation) {
        ((EditText) change.findViewById(R.id.text_old_pass)).setText(current);
        ((EditText) change.findViewById(R.id.text_new_pass)).setText(password);
        ((EditText) change.findViewById(R.id.text_new_pass_confirm)).setText(confirmation);
        TestSupport.click(change, "Submit");
    }

    @Test
    public void theRightPasswordIsChangedAndTheScreenCloses() throws Exception {
        // The new password is the old one, so the shared account keeps working for other tests.
        submit("drive-safe", "drive-safe", "drive-safe");
        // Polls because the change completes after the click returns.
        TestSupport.await(change::isFinishing);
        assertEquals(change.getString(R.string.toast_password_successfully_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fieldsAreCheckedBeforeTheServerAndItsMessageIsShown() throws Exception {
        submit("drive-safe", "", "");
        assertEquals(change.getString(R.string.toast_all_fields_are_required), ShadowToast.getTextOfLatestToast());
        submit("drive-safe", "new", "old");
        assertEquals(change.getString(R.string.toast_passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        // Errors from the server come as dialogs, so the absence of any dialog shows both refusals
        // stayed local.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // All fields are filled and match, so this request reaches the server, which rejects the
        // current password.
        submit("wrong", "new", "new");
        assertEquals("The current password is incorrect.", TestSupport.awaitDialog("Failed to change password!"));
        assertFalse(change.isFinishing());
    }
}
