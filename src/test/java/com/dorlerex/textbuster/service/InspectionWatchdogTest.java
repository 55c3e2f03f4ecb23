package com.dorlerex.textbuster.service;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.*;

import com.dorlerex.textbuster.TestSupport;

import java.lang.reflect.Field;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class InspectionWatchdogTest {
    private static final ComponentName COMPANION = new ComponentName("com.dorlerex.textbuster.watchdog",
            "com.dorlerex.textbuster.watchdog.InspectionTextbuster");
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Service> watchdogs = new ArrayList<>();

    @Test
    public void startsCompanionServiceWhenNotRunning() throws Exception {
        start();
        TestSupport.await(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            return next != null && COMPANION.equals(next.getComponent());
        });
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = COMPANION;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        Thread timer = start();
        TestSupport.await(() -> timer.getState() == Thread.State.TIMED_WAITING);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The new watchdog's timer thread; it waits out the period once its first run is done. */
    private Thread start() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        watchdogs.add(Robolectric.buildService(InspectionWatchdog.class).create().get());
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
    }

    @After
    public void tearDown() throws Exception {
        // No handle on the timer: with no base context its next run throws, which ends it.
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        for (Service watchdog : watchdogs) base.set(watchdog, null);
    }
}
