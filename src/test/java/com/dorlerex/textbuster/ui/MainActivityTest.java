/*
 * Checks MainActivity: each labelled button starts its screen, a successful DetectActivity result
 * toasts the paired MAC and starts TextbusterService, and Logout finishes the screen.
 */
package com.dorlerex.textbuster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorlerex.textbuster.TestSupport;
import com.dorlerex.textbuster.service.TextbusterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenTheirScreensAndPairingStartsTheService() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row pairs a button label with the class name of the activity that label must start.
        String[][] buttons = { { "Pair with TextBuster", DetectActivity.class.getName() },
                { "Trips history", TripsActivity.class.getName() }, { "Settings", SettingsActivity.class.getName() },
                { "More", MoreActivity.class.getName() } };
        for (String[] button : buttons) {
            TestSupport.click(home, button[0]);
            // Reading the started activity consumes it, so each click is checked against only its
            // own intent.
            assertEquals(button[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        Intent pair = new Intent(home, DetectActivity.class);
        // receiveResult delivers RESULT_OK with a "MAC" extra as if DetectActivity had returned;
        // the toast repeats that address.
        shadowOf(home).receiveResult(pair, Activity.RESULT_OK, new Intent().putExtra("MAC", "00:11:22:33:44:55"));
        assertEquals("Paired successfully with TB device 00:11:22:33:44:55", ShadowToast.getTextOfLatestToast());
        assertEquals(TextbusterService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

        TestSupport.click(home, "Logout");
        assertTrue(home.isFinishing());
    }
}
