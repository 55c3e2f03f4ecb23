/*
 * The layout is chosen once, at creation, from the intent. The unlock receiver is registered in
 * onCreate and removed in onDestroy, so it stays active while the screen is paused or behind
 * another app.
 */
package com.dorlerex.textbuster.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.service.TextbusterService;

/**
 * The lock screen TextbusterService opens: extra "type" 0 while the TextBuster is near, 1 while
 * Bluetooth is off. It closes on the "com.dorlerex.textbuster.unlock" broadcast; calls and
 * navigation are asked of the service.
 */
public class LockActivity extends Activity {

    private final BroadcastReceiver mUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than 1, including a missing extra, which reads as 0, gets the locked
        // layout; type 2 also shows activity_locked.
        setContentView(getIntent().getIntExtra("type", 0) == 1 ? R.layout.lock_no_bluetooth : R.layout.activity_locked);
        registerReceiver(mUnlockReceiver, new IntentFilter("com.dorlerex.textbuster.unlock"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mUnlockReceiver);
        super.onDestroy();
    }

    public void onMakePhoneCallClick(View v) {
        sendBroadcast(new Intent(TextbusterService.OUTGOING_CALL_START));
    }

    public void onOpenNavigationClick(View v) {
        sendBroadcast(new Intent(TextbusterService.NAVIGATION_START));
    }

    public void onTurnBluetoothOnClick(View v) {
        // The result of enable is not checked; the screen stays until the unlock broadcast
        // arrives.
        BluetoothAdapter.getDefaultAdapter().enable();
    }
}
