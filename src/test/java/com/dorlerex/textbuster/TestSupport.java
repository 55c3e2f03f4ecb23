/*
 * await is the common wait: it drives the main looper on the test thread while BaseApiHelper's
 * worker runs in real time, so results the worker posts get delivered. login and awaitDialog are
 * built on it, and both fail through its ten-second deadline.
 */
package com.dorlerex.textbuster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorlerex.textbuster.api.AuthApiHelper;
import com.dorlerex.textbuster.backend.BackendServer;
import com.drarivio.android.api.ResponseReceiver;

import java.net.URI;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the backend replacement, installs the companion app, clicks buttons, finds timers and waits. */
public class TestSupport {

    /** Starts the backend replacement where the build points the app (textbuster.backend_url). */
    public static void startBackend() throws Exception {
        // Only the port of the configured URL is used.
        BackendServer.start(URI.create(Config.BACKEND_URL).getPort());
    }

    public static void installCompanion() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo companion = new PackageInfo();
        // Only the package name is set; the shadow package manager then lists that package as
        // installed.
        companion.packageName = Config.WATCHDOG_PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(companion);
    }

    /** Clicks the button showing the text, as a user would. */
    public static void click(Activity activity, String text) {
        Button button = find(activity.getWindow().getDecorView(), text);
        // performClick is false when the button has no click listener, so a button that does
        // nothing also fails here.
        assertTrue("no button " + text, button != null && button.performClick());
    }

    private static Button find(View view, String text) {
        // Depth first from the decor view, in child order; the first button whose text matches
        // exactly wins, and contentEquals compares against any CharSequence, such as a Spanned.
        if (view instanceof Button && text.contentEquals(((TextView) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Logs in as the backend's starting account through the app's helper; the token lands in the prefs. */
    public static void login() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // An array so the anonymous receiver can set it; failure and error do nothing, so a
        // refused login ends in await's timeout.
        final boolean[] done = new boolean[1];
        new AuthApiHelper(app, new ResponseReceiver() {
            public void onRequestSuccess(int id, Bundle resultData) { done[0] = true; }
            public void onRequestFailure(int id, Bundle resultData) { }
            public void onError(int id, Exception e) { }
        }).login("driver@example.com", "drive-safe");
        await(() -> done[0]);
    }

    /** Waits for an alert dialog with the title, and gives its message. */
    public static String awaitDialog(String title) throws InterruptedException {
        // Only the latest dialog is checked, so an earlier dialog with the title no longer counts
        // once another has opened.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Runs the start, and gives the timer thread that it began. */
    public static Thread newTimer(Runnable start) {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start.run();
        // A thread counts only if it was absent from the snapshot and carries the Timer name
        // prefix that java.util.Timer gives its threads; if none is found, get throws
        // NoSuchElementException.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline; each pass sleeps 20 ms, so at most about 500 checks run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
