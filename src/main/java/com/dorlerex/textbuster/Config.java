/*
 * Collects the app's fixed settings: the Bluetooth service UUID and device name, the watchdog
 * package and class names, the backend base URL, the bounds for location uploads and debug
 * switches. The other classes read these constants directly, so a change here reaches every
 * request and connection built from them.
 */
package com.dorlerex.textbuster;

import java.util.UUID;

public class Config {

    // bluetooth
    public static final UUID BLUETOOTH_UUID = new UUID(0x0000110100001000L, 0x800000805F9B34FBL);
    public static final String TEXTBUSTER_DEVICE_NAME = "TEXTBUSTER";

    // watchdog
    public static final String WATCHDOG_PACKAGE_NAME = "com.dorlerex.textbuster.watchdog";
    /**
     * Concatenation gives the fully qualified class name
     * "com.dorlerex.textbuster.watchdog.InspectionTextbuster".
     */
    public static final String WATCHDOG_INSPECTOR_NAME = WATCHDOG_PACKAGE_NAME + ".InspectionTextbuster";

    // api
    // The system property "textbuster.backend_url" points the app at another backend.
    public static final String BACKEND_URL = System.getProperty("textbuster.backend_url", "https://api.backend.example");

    // send locations
    public static final int SEND_LOCATIONS_COUNT_DEFAULT = 256;
    /**
     * TripsApiHelper.sendTrips reads the stored count with only the default from here, not these
     * bounds.
     */
    public static final int SEND_LOCATIONS_COUNT_MIN = 65;
    public static final int SEND_LOCATIONS_COUNT_MAX = 1023;

    // debug
    public static final boolean DEBUG_LOGS_ENABLED = BuildConfig.DEBUG;
    /**
     * Always false because the left operand is the literal false; replacing it with true would
     * make this follow DEBUG_LOGS_ENABLED.
     */
    public static final boolean DEBUG_ALWAYS_PAIR_DEVICE = false && DEBUG_LOGS_ENABLED;

}
