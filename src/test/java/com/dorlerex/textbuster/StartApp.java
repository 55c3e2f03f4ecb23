/*
 * The test asserts nothing: it passes unless a step throws, for instance when Splash starts no
 * activity or service and the null intent is dereferenced.
 */
package com.dorlerex.textbuster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorlerex.textbuster.ui.Splash;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric as a phone would, with the backend replacement running and the
 * companion app installed, and prints each screen shown: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        TestSupport.installCompanion();
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        show(splash.get());
        // Advances the main looper's clock two seconds, running the tasks Splash posted with a
        // delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        System.out.println("Started service: " + shadowOf(splash.get()).getNextStartedService().getComponent().getClassName());
        // The next screen's class comes from the recorded intent, and the screen is built with
        // that same intent, so its extras reach it.
        show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        // True when Splash has called finish.
        System.out.println("Splash finished: " + splash.get().isFinishing());
    }

    private static void show(Activity activity) {
        System.out.println("Screen shown: " + activity.getClass().getSimpleName());
    }
}
