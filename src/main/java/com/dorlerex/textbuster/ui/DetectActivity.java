/*
 * onCreate registers for ACTION_FOUND before starting discovery, so no result is missed. The first
 * device with the right name ends discovery and sends its MAC; this activity is the
 * ResponseReceiver, so the backend's answer arrives on the main thread through BaseApiHelper.
 */
package com.dorlerex.textbuster.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.dorlerex.textbuster.Config;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.api.TextbusterApiHelper;
import com.drarivio.android.api.ResponseReceiver;

/**
 * Pairing: Bluetooth discovery looks for the device named {@link Config#TEXTBUSTER_DEVICE_NAME},
 * registers its MAC with the backend, then reloads the account's MACs for TextbusterService and
 * returns RESULT_OK with the extra "MAC". When the backend refuses it, the screen closes with a toast.
 */
public class DetectActivity extends Activity implements ResponseReceiver {

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until the device is found; once set, later ACTION_FOUND results are ignored, so the MAC
     * is sent at most once.
     */
    private String mMac;

    private final BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A device may have no name, so equals is called on the constant and a null name
            // simply fails the test.
            if (mMac == null && Config.TEXTBUSTER_DEVICE_NAME.equals(device.getName())) {
                mMac = device.getAddress();
                mBluetoothAdapter.cancelDiscovery();
                new TextbusterApiHelper(DetectActivity.this, DetectActivity.this).sendNewMac(mMac);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detect);
        registerReceiver(mDiscoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mDiscoveryReceiver);
        // Also stops a discovery still running if the screen closes before the device is found.
        mBluetoothAdapter.cancelDiscovery();
        super.onDestroy();
    }

    @Override
    public void onRequestSuccess(int id, Bundle resultData) {
        // The reload has no receiver, so its outcome never comes back to this screen, which
        // finishes right away.
        new TextbusterApiHelper(this, null).getMyTextBusters();
        setResult(RESULT_OK, new Intent().putExtra("MAC", mMac));
        finish();
    }

    @Override
    public void onRequestFailure(int id, Bundle resultData) {
        // Failure and error share the toast-and-finish path; setResult is not called there, so the
        // caller gets RESULT_CANCELED.
        onError(id, null);
    }

    @Override
    public void onError(int id, Exception e) {
        Toast.makeText(this, R.string.error_occurred_try_again_later, Toast.LENGTH_LONG).show();
        finish();
    }
}
