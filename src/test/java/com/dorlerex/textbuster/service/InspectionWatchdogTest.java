/*
 * Checks that InspectionWatchdog, running its checks on a timer thread made by
 * TestSupport.newTimer, asks to start the COMPANION service when ActivityManager does not list it
 * as running, and asks for nothing when it does. The first half creates the service, waits for the
 * start request, then destroys the service and waits until its timer thread ends. The second half
 * lists COMPANION as running before creating a fresh instance.
 */
package com.dorlerex.textbuster.service;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.*;

import com.dorlerex.textbuster.TestSupport;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class InspectionWatchdogTest {
    private static final ComponentName COMPANION = new ComponentName("com.dorlerex.textbuster.watchdog",
            "com.dorlerex.textbuster.watchdog.InspectionTextbuster");
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsCompanionServiceWhenNotRunningAndStopsAtDestroy() throws Exception {
        var watchdog = Robolectric.buildService(InspectionWatchdog.class);
        Thread timer = TestSupport.newTimer(watchdog::create);
        TestSupport.await(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            return next != null && COMPANION.equals(next.getComponent());
        });
        // The first timer thread must be gone before the second half, so that none of its later
        // runs can queue a start request that the final null check would see.
        watchdog.destroy();
        TestSupport.await(() -> !timer.isAlive());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = COMPANION;
        // setServices replaces the list that the shadow ActivityManager reports, so the next
        // watchdog sees COMPANION as already running.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        var again = Robolectric.buildService(InspectionWatchdog.class);
        Thread next = TestSupport.newTimer(again::create);
        // it waits out the period once its first run is done
        TestSupport.await(() -> next.getState() == Thread.State.TIMED_WAITING);
        // The await above consumed the first half's request, so any intent here could only come
        // from the second watchdog.
        assertNull(shadowOf(app).getNextStartedService());
        again.destroy();
    }
}
