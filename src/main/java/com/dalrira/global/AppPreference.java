/*
 * Wraps the app-private preferences file "dalrira" with string and boolean getters and setters.
 * Every write goes through apply, so it is committed to disk in the background while reads
 * straight after see the new value in memory. getInstance builds a new wrapper on each call, but
 * all wrappers read and write the same named preferences.
 */
package com.dalrira.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: token, user fields, offline caches and flags.
 */
public class AppPreference {

    private final SharedPreferences preferences;

    private AppPreference(Context context) {
        // The application context is used so that the wrapper never holds on to the activity or
        // service that asked for it.
        preferences = context.getApplicationContext().getSharedPreferences("dalrira", Context.MODE_PRIVATE);
    }

    public static AppPreference getInstance(Context context) {
        return new AppPreference(context);
    }

    /** A missing key reads as "". */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every key at once, the token and offline caches included, so every later read falls
     * back to its default.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
