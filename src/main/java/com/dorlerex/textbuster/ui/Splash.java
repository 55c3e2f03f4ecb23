/*
 * Launch screen that checks whether the package named by Config.WATCHDOG_PACKAGE_NAME is
 * installed. If it is, the screen waits SPLASH_DURATION, then starts TextbusterService, opens
 * LoginActivity and finishes. If it is not, a dialog asks the user to install it, and its OK
 * button opens the store listing and closes this screen. The check runs on every creation, so the
 * user passes the splash only once that package is present.
 */
package com.dorlerex.textbuster.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.dorlerex.textbuster.Config;
import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.service.TextbusterService;

public class Splash extends Activity {

	/**
	 * Delay in milliseconds before moving on to login: 2000 ms is two seconds.
	 */
	private static final int SPLASH_DURATION = 2000;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.splash);
        
        if (isWatchdogInstalled()) {
            startLogin();
        } else {
            showMarketDialog();
        }
    }
    
    private void showMarketDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage("Textbuster Watchdog app must be installed first!")
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startMarket();
                                // Finishes even when startMarket could not open a store app; its
                                // toast is still shown after the screen closes.
                                Splash.this.finish();
                            }
                        });
        builder.create().show();
    }
    
	private void startLogin() {
		// The Runnable runs after the delay on the thread this Handler was created on, which is
		// the UI thread here, so it can start activities.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startService(new Intent(Splash.this, TextbusterService.class));
				startActivity(new Intent(Splash.this, LoginActivity.class));
				finish();
			}
		}, SPLASH_DURATION);
	}

	private void startMarket() {
        Uri uri = Uri.parse("market://details?id=" + Config.WATCHDOG_PACKAGE_NAME);
        Intent linkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(linkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
              "Android Market is not installed; cannot install" +
              " Textbuster Watchdog.", Toast.LENGTH_LONG).show();
        }
	}
	
    /**
     * Only whether getPackageInfo throws matters; its return value is ignored.
     * NameNotFoundException means the package is absent.
     */
    private boolean isWatchdogInstalled() {
        boolean installed = false;
        try {
            PackageManager pm = getPackageManager();
            pm.getPackageInfo(Config.WATCHDOG_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
