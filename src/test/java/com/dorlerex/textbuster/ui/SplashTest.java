/*
 * Checks Splash. With the companion watchdog app installed, it waits two seconds, starts
 * TextbusterService and LoginActivity, then finishes. Without it, a dialog asks for the install,
 * and its positive button opens the store page or shows a toast; the splash finishes either way.
 * Time is advanced on the paused main looper, so the delay is tested without real waiting.
 */
package com.dorlerex.textbuster.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorlerex.textbuster.TestSupport;
import com.dorlerex.textbuster.service.TextbusterService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withTheCompanionStartsTheServiceAndLoginAfterTwoSeconds() {
        TestSupport.installCompanion();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // 1900 ms is short of the delay, so nothing has started yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Another 100 ms brings the total to 2000 ms, which reaches the delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(TextbusterService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutTheCompanionOpensTheStorePageOrToastsAndEnds() {
        for (boolean storeInstalled : new boolean[] { true, false }) {
            // checkActivities(true) makes startActivity fail when no activity resolves the intent,
            // so passing !storeInstalled stands for a missing store.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(!storeInstalled);
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Textbuster Watchdog app must be installed first!", shadowOf(dialog).getMessage());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the click's posted work before the outcome is checked.
            shadowOf(getMainLooper()).idle();
            if (storeInstalled) {
                assertEquals("market://details?id=com.dorlerex.textbuster.watchdog",
                        shadowOf(splash).getNextStartedActivity().getDataString());
            } else {
                assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Android Market is not installed"));
            }
            assertTrue(splash.isFinishing());
        }
    }
}
