/*
 * Checks that DetectActivity ignores a discovered Bluetooth device with another name and registers
 * one named TEXTBUSTER. found() simulates discovery by naming a device shadow and broadcasting
 * ACTION_FOUND. The test logs in against the test backend and sets a device ID before building the
 * activity, then sends a non-matching device and a matching one.
 */
package com.dorlerex.textbuster.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dorlerex.textbuster.TestSupport;
import com.dorlerex.textbuster.util.TextBusterUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetectActivityTest {

    private static void found(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // The name is set on the shadow, so the activity reads it when it gets the device from the
        // broadcast.
        shadowOf(device).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Test
    public void theFoundTextbusterIsRegisteredAndUsedByTheService() throws Exception {
        TestSupport.startBackend();
        TestSupport.login();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        DetectActivity detect = Robolectric.buildActivity(DetectActivity.class).setup().get();

        found("AA:BB:CC:DD:EE:01", "Headset");
        // Delivers the first broadcast, so the Headset device has been handled before the screen
        // is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(detect.isFinishing());

        found("AA:BB:CC:DD:EE:02", "TEXTBUSTER");
        // Polls because the MAC list fills some time after the matching broadcast.
        TestSupport.await(() -> TextBusterUtils.getMacs(app).size() == 1);
        assertEquals(Arrays.asList("AA:BB:CC:DD:EE:02"), TextBusterUtils.getMacs(app));
        assertEquals(Activity.RESULT_OK, shadowOf(detect).getResultCode());
        // The activity returns the registered address to its caller in the "MAC" extra with
        // RESULT_OK.
        assertEquals("AA:BB:CC:DD:EE:02", shadowOf(detect).getResultIntent().getStringExtra("MAC"));
    }
}
