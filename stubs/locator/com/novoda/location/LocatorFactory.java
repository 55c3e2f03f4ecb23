/*
 * Stand-in for the novoda location library, which Maven Central does not serve: a small working
 * replacement written from the app's calls. It hands out the one Locator of the process.
 */
package com.novoda.location;

public class LocatorFactory {

    private static final Locator sLocator = new Locator();

    public static Locator getInstance() {
        return sLocator;
    }
}
