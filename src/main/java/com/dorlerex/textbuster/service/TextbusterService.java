/*
 * Shows LockActivity over the phone while it has a Bluetooth link to a stored TextBuster device,
 * or while Bluetooth is off, and records trips around those links. A timer loop runs every two
 * seconds and, while the screen is on, does these steps in order: check the Bluetooth state and
 * how recent the last link event was, send an unlock broadcast when neither lock flag is set,
 * close a finished trip, start sending trips, and try an RFCOMM connection to one stored MAC per
 * tick in turn. Receivers update mLastACL and the socket on link events, and open the dialer or a
 * map on request. Each opened activity is added to the allowed list so the lock leaves it on top.
 * Flags, timestamps and the socket are shared between the timer thread and the main thread.
 */
package com.dorlerex.textbuster.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dorlerex.textbuster.Config;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.api.TripsApiHelper;
import com.dorlerex.textbuster.model.AllowedPackages;
import com.dorlerex.textbuster.provider.TextBusterContract;
import com.dorlerex.textbuster.ui.LockActivity;
import com.dorlerex.textbuster.util.Prefs;
import com.dorlerex.textbuster.util.TextBusterUtils;
import com.drarivio.android.api.ResponseReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextbusterService extends Service {

    public static final String OUTGOING_CALL_START = "com.dorlerex.textbuster.OUTGOING_CALL_START";
    public static final String NAVIGATION_START = "com.dorlerex.textbuster.NAVIGATION_START";

    private static final String TAG = TextbusterService.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(TAG);

    private static final int SECOND = 1000;
    /**
     * A link event within the last 60000 ms keeps the TextBuster lock on; see
     * checkTextbusterDevice.
     */
    private static final int LOCK_INTERVAL = 60 * SECOND; // 60 seconds
    /**
     * Connection attempts wait until at least 25000 ms have passed since the last link event.
     */
    private static final int DISCOVERY_DELAY = 25 * SECOND; // 25 seconds
    /**
     * Period of mainloop: 2000 ms.
     */
    private static final int LOCK_CHECK_INTERVAL = 2 * SECOND;

    private BluetoothAdapter mBluetoothAdapter;
    private WifiManager mWifiManager;
    private BluetoothSocket mRfcommSocket;
    private Timer mLoopTimer;
    private PowerManager mPowerManager;
    private LocationManager mLocationManager;

    private Toast mGpsToast;
    /**
     * Reloaded from TextBusterUtils.getMacs on every tick; connectCount indexes into it.
     */
    private ArrayList<String> macAddresses;
    private boolean mLockedByBluetooth = false;
    private boolean mLockedByTextbuster = false;
    /**
     * Time in ms of the last connect or disconnect event for a stored MAC. It starts at 0, so
     * before any event the 60 s lock window counts as long past and a connection attempt is
     * allowed at once.
     */
    private long mLastACL;
    private boolean mIsTripRunning = false;
    private boolean mIsSendingTrips = false;
    /**
     * Index of the next MAC to try. It advances after each screen-on tick and wraps to 0 once it
     * reaches the list size, so with 3 MACs the ticks try 0, 1, 2, 0, and so on.
     */
    private int connectCount = 0;

    private AllowedPackages myAllowedPacks;
    /**
     * Snapshot of myAllowedPacks.getAllowed(); it is reloaded after every addPackage so shouldLock
     * sees new entries.
     */
    private HashSet<String> myPacks;

    /**
     * Built when the service object is constructed, so it posts to the main thread; the timer
     * thread uses it for work that must run there.
     */
    private Handler mHandler = new Handler();

    private TimerTask mainloop = new TimerTask() {
        @Override
        public void run() {
            boolean shouldSaveTrips = Prefs.getBooleanProperty(TextbusterService.this, R.string.key_save_trips, false);
            macAddresses = TextBusterUtils.getMacs(TextbusterService.this);

            // With no stored MACs the whole tick is skipped, including the call check.
            if (macAddresses.size() == 0) {
                //no TextBuster MAC addresses
                return;
            }

            // When trips are being saved, the GPS provider must be on. Until it is, the settings
            // screen is opened and the rest of the tick, locking included, is skipped. Once it is
            // on, any toast still showing is cancelled.
            if (shouldSaveTrips && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsSettings();
                return;
            } else {
                mGpsToast.cancel();
            }

            // The index is reset here because the MAC list may have shrunk since the last tick.
            if (connectCount >= macAddresses.size()) {
                connectCount = 0;
            }

            boolean isScreenOn = mPowerManager.isScreenOn();

            // Lock, trip and connection work happens only while the screen is on; the call check
            // runs on every tick.
            if (isScreenOn) {
                checkIfBluetoothIsOff();
                checkTextbusterDevice();
                // The unlock broadcast goes out on each tick where neither flag is set, so the
                // lock is lifted once both causes have cleared.
                if (!(mLockedByBluetooth || mLockedByTextbuster)) {
                    unlock();
                }
                checkIsTripFinished();
                checkShouldSendTrips();
                connectToTextbuster();
                connectCount += 1;
            }

            // Runs last, so a ringing or active call sends an unlock even when a lock was raised
            // earlier in the same tick.
            checkCalls();
        }
    };

    private final BroadcastReceiver mCustomActionsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (OUTGOING_CALL_START.equals(action)) {
                startPhoneCall();
            } else if (NAVIGATION_START.equals(action)) {
                startNavigation();
            }
        }
    };

    /*
     * Bluetooth connection receiver
     */
    private final BroadcastReceiver mBluetoothConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The extra is read before the MAC filter below, which ignores events from devices
            // that are not stored.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String mac = device.toString();

            if (!TextBusterUtils.getMacs(context).contains(device.getAddress())) {
                // another Bluetooth device, such as a headset
                return;
            }

            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                LOG.debug("Connected to TextBuster: {}", mac);
                // This timestamp drives both the 60 s lock window and the 25 s wait before new
                // connection attempts.
                mLastACL = new Date().getTime();

                Prefs.setStringProperty(getBaseContext(), R.string.key_last_device_mac, mac);

                // Marks a trip as running; checkIsTripFinished ends it after the device has been
                // gone long enough.
                mIsTripRunning = true;
                lockTextbuster();
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // Clearing this lets checkShouldSendTrips start a new send on a later tick.
                mIsSendingTrips = false;
                LOG.debug("Disconnected from TextBuster: {}", mac);
                mLastACL = new Date().getTime();

                Prefs.setStringProperty(getBaseContext(), R.string.key_last_device_mac, mac);
                Prefs.setLongProperty(getBaseContext(), R.string.key_last_disconnect_time, mLastACL);

                // Locks on the service, as setRfcommSocket does, so the check and the close cannot
                // interleave with the main loop swapping the socket.
                synchronized (TextbusterService.this) {
                    if (mRfcommSocket != null && mRfcommSocket.getRemoteDevice().getAddress().equals(mac)) {
                        LOG.debug("Closing bluetooth socket.");
                        setRfcommSocket(null);
                    }
                }
            }
        }
    };

    /**
     * Every outcome clears mIsSendingTrips, so the main loop may try sending again later.
     */
    private final ResponseReceiver mSendTripsReceiver = new ResponseReceiver() {
        @Override
        public void onRequestSuccess(int requestCode, Bundle b) {
            mIsSendingTrips = false;
            LOG.debug("Trip was sent successfully to TextBuster.");
        }

        @Override
        public void onRequestFailure(int requestCode, Bundle b) {
            mIsSendingTrips = false;
            LOG.debug("Error occured! Trips weren't sent!");
        }

        @Override
        public void onError(int requestCode, Exception e) {
            mIsSendingTrips = false;
            LOG.debug("Error occured! Trips weren't sent!");
        }
    };

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        registerReceivers();

        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // One toast is kept, so mainloop can cancel it once GPS is on and showGpsSettings can show
        // it again.
        mGpsToast = Toast.makeText(this, R.string.text_gps_satellites_must_be_enabled, Toast.LENGTH_LONG);

        myAllowedPacks = new AllowedPackages();
        myPacks = myAllowedPacks.getAllowed();

        mLoopTimer = new Timer();
        mLoopTimer.scheduleAtFixedRate(mainloop, 0, LOCK_CHECK_INTERVAL);
    }

    /**
     * Called by the system every time a client explicitly starts the service by calling
     * {@link android.content.Context#startService}, providing the arguments it supplied and a
     * unique integer token representing the start request.  Do not call this method directly.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.  The
     * service should clean up any resources it holds (threads, registered receivers, etc) at this
     * point.  Upon return, there will be no more calls in to this Service object and it is
     * effectively dead.  Do not call this method directly.
     */
    @Override
    public void onDestroy() {
        // The loop is stopped first, so no tick runs against receivers that are being
        // unregistered.
        mLoopTimer.cancel();
        unregisterReceiver(mBluetoothConnectionReceiver);
        unregisterReceiver(mCustomActionsReceiver);

        super.onDestroy();
    }

    private void checkShouldSendTrips() {
        // The flag stops a second send while one is pending. It is set here on the timer thread
        // and cleared by mSendTripsReceiver or by a disconnect.
        if (!mIsSendingTrips && TextBusterUtils.shouldSendTrips(this)) {
            mIsSendingTrips = true;

            // The helper is created and run on the main thread through mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new TripsApiHelper(TextbusterService.this, mSendTripsReceiver).sendTrips();
                }
            });

        }
    }

    private void checkIsTripFinished() {
        if (mIsTripRunning && TextBusterUtils.isDisconnectedLongAgo(this)) {
            mIsTripRunning = false;
            // The newest location row is flagged as the trip's last before a new trip id is
            // stored.
            markLastLocation();
            String tripUUID = UUID.randomUUID().toString();
            LOG.debug("New trip_uuid generated: " + tripUUID);
            Prefs.setStringProperty(this, R.string.key_local_trip_id, tripUUID);

            // Wi-Fi is turned back on, since lockTextbuster turns it off while a link holds the
            // lock.
            if (!mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
            }
        }
    }

    private void markLastLocation() {
        ContentValues cv = new ContentValues();
        cv.put(TextBusterContract.TripLocation.IS_LAST, "1");
        // Sets IS_LAST on every row whose time equals the latest time in locations, so rows that
        // tie for the latest time are all flagged.
        getContentResolver().update(TextBusterContract.TripLocation.CONTENT_URI, cv, "time in (" +
                "select max(time) from locations)", null);
    }

    private void checkIfBluetoothIsOff() {
        // Any state other than STATE_ON, turning on or off included, counts as off and raises the
        // Bluetooth lock.
        if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            lockBluetooth();
        } else {
            mLockedByBluetooth = false;
        }
    }

    private void checkTextbusterDevice() {
        long currentTime = new Date().getTime();

        // Example: a link event at t keeps the lock on at a tick at t+59000; at t+61000 the flag
        // is cleared.
        if ((currentTime - mLastACL) <= LOCK_INTERVAL) {
            lockTextbuster();
        } else {
            mLockedByTextbuster = false;
        }
    }

    private void connectToTextbuster() {
        // Try to connect to TextBuster device
        long currentTime = new Date().getTime();

        // No attempt is made within 25 s of a connect or disconnect event; between 25 s and 60 s
        // the lock still holds while attempts go on.
        if ((currentTime - mLastACL) >= DISCOVERY_DELAY) {

            try {
                // connectCount is in range because mainloop reset it before this call on the same
                // tick.
                String mac = macAddresses.get(connectCount);
                LOG.debug("Connecting to mac: {}", mac);
                BluetoothSocket socket = newBluetoothSocket(mac);
                // The socket is stored before connect(), so a disconnect event can close it.
                // connect() blocks the timer thread until it succeeds or fails.
                setRfcommSocket(socket);
                socket.connect();
            } catch (IOException e) {
                // On failure, including failure to create the socket, the held socket is closed
                // and cleared.
                setRfcommSocket(null);
            }
        }
    }

    /**
     * Closes the socket held before, and holds the given one. The main loop and the Bluetooth
     * receiver share the socket, on two threads.
     */
    private synchronized void setRfcommSocket(BluetoothSocket socket) {
        if (mRfcommSocket != null) {
            try {
                mRfcommSocket.close();
            } catch (IOException e) {
                // A failed close is only logged; the new socket is stored anyway.
                LOG.error(e.getMessage(), e);
            }
        }
        mRfcommSocket = socket;
    }

    @SuppressLint("NewApi")
    private BluetoothSocket newBluetoothSocket(String mac) throws IOException {

        BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(mac);

        // The insecure variant exists from API 10; older releases use the secure call. Both use
        // Config.BLUETOOTH_UUID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return bluetoothDevice.createInsecureRfcommSocketToServiceRecord(Config.BLUETOOTH_UUID);
        } else {
            return bluetoothDevice.createRfcommSocketToServiceRecord(Config.BLUETOOTH_UUID);
        }
    }

    private String getTopActivity() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(4096);
        // Entry 0 is the task in front; the class name of its top activity decides shouldLock.
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        return componentInfo.getClassName();
    }

    private void lockTextbuster() {
        mLockedByTextbuster = true;
        // The index goes into the "type" extra for LockActivity; lockBluetooth passes 1 instead.
        lock(0);

        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    private void lockBluetooth() {
        mLockedByBluetooth = true;
        lock(1);
    }

    private void lock(int fragmentIndex) {
        if (shouldLock()) {
            Intent i = new Intent(this, LockActivity.class);
            // NEW_TASK is needed to start an activity from a service. SINGLE_TOP and
            // REORDER_TO_FRONT reuse an existing LockActivity rather than stacking another.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("type", fragmentIndex);
            startActivity(i);
        }
    }

    private boolean shouldLock() {
        String top = getTopActivity();
        boolean allowedPack = false;

        // This is a substring match, so an allowed entry "com.a.dialer" lets "com.a.dialer.Main"
        // stay on top.
        for (String name : myPacks) {

            if (top.contains(name)) {
                allowedPack = true;
                break;
            } else {
                allowedPack = false;
            }
        }
        // No new lock screen is started when LockActivity is already on top.
        boolean locked = top.equals(LockActivity.class.getName());
        return (!allowedPack && !locked);
    }

    private void unlock() {
        Intent i = new Intent();
        // The unlock is a broadcast; the lock screen side must listen for this action to close
        // itself.
        i.setAction("com.dorlerex.textbuster.unlock");
        getApplicationContext().sendBroadcast(i);
    }

    private void showGpsSettings() {
        // Posted to the main thread, where the toast was created, because mainloop calls this from
        // the timer thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);

                mGpsToast.show();
            }
        });
    }

    private void checkCalls() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Unlock phone when in call.
        switch (tm.getCallState()) {
            // Both cases fall through to unlock; an idle phone leaves the lock as it is.
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                unlock();
        }
    }

    private void registerReceivers() {
        // Custom actions receiver
        IntentFilter customFilter = new IntentFilter();
        customFilter.addAction(OUTGOING_CALL_START);
        customFilter.addAction(NAVIGATION_START);

        registerReceiver(mCustomActionsReceiver, customFilter);

        // Bluetooth connection receiver
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        registerReceiver(mBluetoothConnectionReceiver, bluetoothFilter);
    }

    private void startPhoneCall() {
        unlock();
        // "tel:" with no number opens an empty dialer.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);

        PackageManager pm = getPackageManager();
        // The class of the activity that handles the intent is added, so shouldLock leaves the
        // dialer on top.
        String allowedPackage = callIntent.resolveActivity(pm).getClassName();
        myAllowedPacks.addPackage(allowedPackage);
        myPacks = myAllowedPacks.getAllowed();
    }

    private void startNavigation() {
        unlock();
        // geo:0,0 opens the map app that handles the intent; its class is then allowed like the
        // dialer's.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        PackageManager pm = getPackageManager();
        String allowedPackage = intent.resolveActivity(pm).getClassName();
        myAllowedPacks.addPackage(allowedPackage);
        myPacks = myAllowedPacks.getAllowed();
    }

}
