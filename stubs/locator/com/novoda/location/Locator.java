/*
 * Stand-in for the novoda location library, which Maven Central does not serve: a small working
 * replacement written from the app's calls. Once prepared, it asks the LocationManager for GPS
 * updates at the settings' interval and distance, keeps the newest fix, and broadcasts
 * the settings' action to the settings' package for each one.
 */
package com.novoda.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class Locator implements LocationListener {

    private Context mContext;
    private LocatorSettings mSettings;
    private Location mLocation;

    Locator() {
    }

    public void prepare(Context context, LocatorSettings settings) {
        mContext = context;
        mSettings = settings;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, settings.getUpdatesInterval(),
                settings.getUpdatesDistance(), this, Looper.getMainLooper());
    }

    /**
     * The newest fix, or null before the first one.
     */
    public Location getLocation() {
        return mLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        Intent intent = new Intent(mSettings.getUpdateAction());
        intent.setPackage(mSettings.getPackageName());
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
