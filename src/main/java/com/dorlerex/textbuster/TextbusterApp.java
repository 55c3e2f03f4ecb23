/*
 * Application subclass that prepares one shared location locator when the process starts and hands
 * it out through getLocator.
 */
package com.dorlerex.textbuster;

import android.app.Application;

import com.novoda.location.Locator;
import com.novoda.location.LocatorFactory;
import com.novoda.location.LocatorSettings;

public class TextbusterApp extends Application {

    // locator
    private static final String PACKAGE_NAME = "com.dorlerex.textbuster";
    public static final String ACTION_LOCATION_UPDATE = PACKAGE_NAME + ".LOCATION_UPDATE_ACTION";

    private Locator mLocator;


    @Override
    public void onCreate() {
        super.onCreate();
        // mLocator is null until this runs, so getLocator callers depend on onCreate having
        // finished.
        configLocation();
    }


    private void configLocation() {
        // Location updates are announced under ACTION_LOCATION_UPDATE, at most every 10000
        // interval units and after 10 distance units of movement.
        LocatorSettings locatorSettings = new LocatorSettings(PACKAGE_NAME, ACTION_LOCATION_UPDATE);
        locatorSettings.setUpdatesInterval(10000);
        locatorSettings.setUpdatesDistance(10);
        mLocator = LocatorFactory.getInstance();
        mLocator.prepare(getApplicationContext(), locatorSettings);
    }


    public Locator getLocator() {
        return mLocator;
    }


}
