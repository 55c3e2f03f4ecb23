/*
 * Every call looks the preferences up again through the context, and every setter commits
 * synchronously, so a value is on disk before the setter returns. The stored key is the resource's
 * string text, not the id number.
 */
package com.dorlerex.textbuster.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlerex.textbuster.R;

/**
 * Reads and writes the app's preferences, stored in the file named by R.string.preference_file.
 * Each key is a string resource id.
 */
public class Prefs {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.preference_file), Context.MODE_PRIVATE);
    }

    public static String getStringProperty(Context context, int key) {
        // Null when the key was never written.
        return getPrefs(context).getString(context.getString(key), null);
    }

    public static void setStringProperty(Context context, int key, String value) {
        // commit blocks the calling thread until the value is written; its boolean result is
        // ignored.
        getPrefs(context).edit().putString(context.getString(key), value).commit();
    }

    public static int getIntProperty(Context context, int key, int defaultValue) {
        return getPrefs(context).getInt(context.getString(key), defaultValue);
    }

    public static void setIntProperty(Context context, int key, int value) {
        getPrefs(context).edit().putInt(context.getString(key), value).commit();
    }

    public static boolean getBooleanProperty(Context context, int key, boolean defaultValue) {
        // A value of another type stored under the same key makes getBoolean throw
        // ClassCastException instead of returning the default.
        return getPrefs(context).getBoolean(context.getString(key), defaultValue);
    }

    public static void setBooleanProperty(Context context, int key, boolean value) {
        getPrefs(context).edit().putBoolean(context.getString(key), value).commit();
    }

    public static long getLongProperty(Context context, int key) {
        // Gives 0 when the key is absent; there is no default parameter.
        return getPrefs(context).getLong(context.getString(key), 0);
    }

    public static void setLongProperty(Context context, int key, long value) {
        getPrefs(context).edit().putLong(context.getString(key), value).commit();
    }
}
