/*
 * Holds intent extra keys, prefixed with the app package so they are namespaced.
 */
package com.dorlerex.textbuster;

public class IntentExtras {

    private static final String PACKAGE = "com.dorlerex.textbuster";

    // common
    public static final String EXTRA_ERROR_MESSAGE = PACKAGE + ".EXTRA_ERROR_MESSAGE";

}
