/*
 * Stand-in for the novoda location library, which Maven Central does not serve: a small working
 * replacement written from the app's calls. The settings name the package and the action of the
 * broadcast sent for each new fix, and the interval and distance asked of the LocationManager.
 */
package com.novoda.location;

public class LocatorSettings {

    private final String mPackageName;
    private final String mUpdateAction;
    private long mUpdatesInterval;
    private int mUpdatesDistance;

    public LocatorSettings(String packageName, String updateAction) {
        mPackageName = packageName;
        mUpdateAction = updateAction;
    }

    public void setUpdatesInterval(long updatesInterval) {
        mUpdatesInterval = updatesInterval;
    }

    public void setUpdatesDistance(int updatesDistance) {
        mUpdatesDistance = updatesDistance;
    }

    String getPackageName() {
        return mPackageName;
    }

    String getUpdateAction() {
        return mUpdateAction;
    }

    long getUpdatesInterval() {
        return mUpdatesInterval;
    }

    int getUpdatesDistance() {
        return mUpdatesDistance;
    }
}
