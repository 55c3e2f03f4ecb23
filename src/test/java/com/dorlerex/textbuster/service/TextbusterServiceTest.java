/*
 * Drives TextbusterService under Robolectric and checks its lock screens, Wi-Fi switching, socket
 * handling, GPS prompt and trip closing. setUp stores MAC as the paired device. Every test must
 * call start() first, because tearDown destroys controller and waits for the timer thread. Helpers
 * send Bluetooth ACL broadcasts (acl) and wait for one main-loop run (loop). Others drain started
 * activities (started, awaitStarted) so that lock() can match LockActivity intents by their "type"
 * extra.
 */
package com.dorlerex.textbuster.service;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.*;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.TestSupport;
import com.dorlerex.textbuster.provider.TextBusterContract.TripLocation;
import com.dorlerex.textbuster.ui.LockActivity;
import com.dorlerex.textbuster.util.Prefs;

import java.lang.invoke.*;
import java.util.*;
import java.util.function.Predicate;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TextbusterServiceTest {
    /**
     * The only address stored as paired; the socket test uses a different address to stand for an
     * unknown device.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private static final ComponentName HOME = new ComponentName("launcher", "Home");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The single entry in the shadow task list; tests swap its topActivity to change which app the
     * service sees in front.
     */
    private final ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
    private ServiceController<TextbusterService> controller;
    private TextbusterService service;
    private Thread timer;
    private WifiManager wifi;

    @Before
    public void setUp() {
        // Stores MAC as a one-element JSON array under key_textbusters.
        Prefs.setStringProperty(app, R.string.key_textbusters, "[\"" + MAC + "\"]");
        // The last disconnect is set 60000 ms back, which is under the 121000 ms that
        // tripEndsTwoMinutesAfterDisconnect later writes to end a trip.
        Prefs.setLongProperty(app, R.string.key_last_disconnect_time, System.currentTimeMillis() - 60000);
        top.topActivity = HOME;
        // The launcher's Home component is the foreground task unless a test changes top.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
    }

    /** Each test ends with the loop's timer gone once the service is destroyed. */
    @After
    public void tearDown() throws InterruptedException {
        // controller is only assigned inside start(), so a test that skips start() fails here.
        controller.destroy();
        TestSupport.await(() -> !timer.isAlive());
    }

    @Test
    public void locksForBluetoothOffOrTextbusterUntilUnlockedOrCalled() throws Exception {
        start();
        // The adapter is never enabled in this test, so the lock to wait for is type 1, not the
        // type 0 lock that ACL connections bring.
        LockActivity screen = show(awaitStarted(lock(1)));
        TestSupport.click(screen, "Turn Bluetooth on");
        TestSupport.await(screen::isFinishing);

        // Connecting the paired MAC yields the type 0 lock intent; it is kept and rebuilt below to
        // check that call states close it.
        Intent locked = acl(BluetoothDevice.ACTION_ACL_CONNECTED, MAC);
        assertFalse(wifi.isWifiEnabled());
        ShadowTelephonyManager tm = shadowOf(service.getSystemService(TelephonyManager.class));
        // While the phone rings, a lock screen built after a full loop run finishes by itself; the
        // off-hook state below must do the same.
        tm.setCallState(CALL_STATE_RINGING);
        loop();
        LockActivity ringing = show(locked);
        TestSupport.await(ringing::isFinishing);
        tm.setCallState(CALL_STATE_OFFHOOK);
        loop();
        LockActivity inCall = show(locked);
        TestSupport.await(inCall::isFinishing);
    }

    @Test
    public void callAndNavigationUnlockOpenTheAppAndAllowItOverTheLock() throws Exception {
        // With the adapter on, no type 1 lock appears, so only ACL-driven locks are involved.
        BluetoothAdapter.getDefaultAdapter().enable();
        // Registers dialer and maps activities with DEFAULT filters for tel and geo, so the
        // intents fired by the lock buttons resolve to them.
        ComponentName[] apps = {resolving("dialer", Intent.ACTION_DIAL, "tel"), resolving("maps", Intent.ACTION_VIEW, "geo")};
        String[] buttons = {"Make phone call", "Open navigation"}, uris = {"tel:", "geo:0,0"};
        start();
        Intent locked = acl(BluetoothDevice.ACTION_ACL_CONNECTED, MAC);
        for (int k = 0; k < 2; k++) {
            LockActivity screen = show(locked);
            TestSupport.click(screen, buttons[k]);
            // Runs the work posted by the click before checking that the screen finished and that
            // the matching URI was started.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
            String uri = uris[k];
            assertTrue(started().stream().anyMatch(i -> uri.equals(i.getDataString())));
        }
        // With the dialer on top, a loop run must not raise a new lock; the started() call after
        // it drains older intents so that later checks see only new ones.
        top.topActivity = apps[0];
        loop();
        started();
        LockActivity held = show(locked);
        loop();
        assertFalse(started().stream().anyMatch(lock(0)));
        // Switching to maps must also leave the lock held open and start no new lock.
        top.topActivity = apps[1];
        loop();
        assertFalse(started().stream().anyMatch(lock(0)));
        assertFalse(held.isFinishing());
    }

    @Test
    public void otherDevicesLockNothingAndEachSocketClosesTheOneBefore() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        start();
        // The VarHandle reads the private mRfcommSocket field directly, so the test can watch one
        // socket being replaced by the next.
        VarHandle held = MethodHandles.privateLookupIn(TextbusterService.class, MethodHandles.lookup())
                .findVarHandle(TextbusterService.class, "mRfcommSocket", BluetoothSocket.class);
        TestSupport.await(() -> held.get(service) != null);
        BluetoothSocket first = (BluetoothSocket) held.get(service);
        // Once the field holds a different socket, the earlier one must no longer report
        // connected.
        TestSupport.await(() -> held.get(service) != first);
        assertFalse(first.isConnected());
        // An unpaired address yields no lock intent, so acl returns null.
        assertNull(acl(BluetoothDevice.ACTION_ACL_CONNECTED, "66:77:88:99:AA:BB"));
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void savingTripsWithGpsOffOpensLocationSettings() throws Exception {
        // Turning on trip saving makes the service care about GPS state.
        Prefs.setBooleanProperty(app, R.string.key_save_trips, true);
        start();
        // GPS is disabled after creation; awaitStarted and await poll because the service acts on
        // its own timer thread.
        shadowOf(service.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        awaitStarted(i -> Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(i.getAction()));
        TestSupport.await(() -> ShadowToast.showedToast(app.getString(R.string.text_gps_satellites_must_be_enabled)));
    }

    @Test
    public void tripEndsTwoMinutesAfterDisconnect() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        long now = System.currentTimeMillis();
        // Two trip locations, 2000 ms and 1000 ms old, both with is_last 0, give the trip end
        // something to mark.
        for (long time : new long[] {now - 2000, now - 1000}) {
            ContentValues row = new ContentValues();
            row.put("time", time);
            row.put("is_last", 0);
            app.getContentResolver().insert(TripLocation.CONTENT_URI, row);
        }
        Prefs.setStringProperty(app, R.string.key_local_trip_id, "trip");
        start();
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, MAC);
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, MAC);
        // The disconnect broadcast must overwrite the one-minute-old time from setUp with the
        // current time.
        assertTrue(Prefs.getLongProperty(app, R.string.key_last_disconnect_time) >= now);
        // Two full loop runs soon after the disconnect leave the trip id untouched.
        loop();
        loop();
        assertEquals("trip", Prefs.getStringProperty(app, R.string.key_local_trip_id));

        // 121000 ms is one second past two minutes (120000 ms), so the next run must end the trip.
        Prefs.setLongProperty(app, R.string.key_last_disconnect_time, now - 121000);
        // The trip has ended once the id is replaced and Wi-Fi is back on.
        TestSupport.await(() -> !"trip".equals(Prefs.getStringProperty(app, R.string.key_local_trip_id)) && wifi.isWifiEnabled());
        // Throws unless the new trip id parses as a UUID.
        UUID.fromString(Prefs.getStringProperty(app, R.string.key_local_trip_id));
        Cursor last = app.getContentResolver().query(TripLocation.CONTENT_URI, null, "is_last = ?", new String[] {"1"}, null);
        // Only the newest row (now - 1000) may be marked last.
        assertTrue(last.getCount() == 1 && last.moveToFirst() && last.getLong(last.getColumnIndex("time")) == now - 1000);
        last.close();
    }

    private void start() {
        // controller is set inside the timer callback, and the next line reads it as soon as
        // newTimer returns.
        timer = TestSupport.newTimer(() -> controller = Robolectric.buildService(TextbusterService.class).create());
        service = controller.get();
        wifi = service.getSystemService(WifiManager.class);
    }

    private ComponentName resolving(String name, String action, String scheme) {
        // The package name doubles as the component prefix, for example "dialer" gives
        // dialer/dialer.Main.
        ComponentName app = new ComponentName(name, name + ".Main");
        shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(app, filter);
        return app;
    }

    private Intent acl(String action, String mac) throws InterruptedException {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)));
        // Idling delivers the broadcast to the service's receiver before started() looks for a
        // lock intent.
        shadowOf(Looper.getMainLooper()).idle();
        return started().stream().filter(lock(0)).findFirst().orElse(null);
    }

    /** Waits till a main loop run has turned Wi-Fi off in its Textbuster lock; the run before it has ended. */
    private void loop() throws InterruptedException {
        wifi.setWifiEnabled(true);
        TestSupport.await(() -> !wifi.isWifiEnabled());
        // Also runs main-looper work that the run posted, such as activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LockActivity show(Intent intent) {
        assertNotNull(intent);
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    private List<Intent> started() {
        List<Intent> all = new ArrayList<>();
        // Each call empties the shadow's queue, so an intent can be seen by only one call.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) all.add(i);
        return all;
    }

    private Intent awaitStarted(Predicate<Intent> match) throws InterruptedException {
        Intent[] found = new Intent[1];
        // started() drains on every poll, so orElse(found[0]) keeps a match from an earlier poll
        // instead of losing it.
        TestSupport.await(() -> (found[0] = started().stream().filter(match).findFirst().orElse(found[0])) != null);
        return found[0];
    }

    private static Predicate<Intent> lock(int type) {
        // Intents without a "type" extra read as -1, so they never match type 0 or 1.
        return i -> new ComponentName(RuntimeEnvironment.getApplication(), LockActivity.class).equals(i.getComponent())
                && i.getIntExtra("type", -1) == type;
    }
}
