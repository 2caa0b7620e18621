/*
 * Gives one process-wide, lazily created handle on a private preferences file, with int accessors
 * for ad counters and boolean ones for rate flags, both under keys the caller chooses. Writes use
 * apply(), which updates the in-memory values at once and saves to disk in the background, so a
 * read right after a write already sees the new value.
 */
package com.bradator.applock.security.fingerprint.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters and flags of the rate prompt and ads, kept in their own preferences file.
 */
public class AppPreference {
    private static AppPreference instance;
    private final SharedPreferences sharedPreferences;

    private AppPreference(Context context) {
        // Keeps only the application context, so the singleton holds on to no activity that a
        // caller passed in.
        sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreference getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreference(context);
        }
        return instance;
    }

    public int getKeyShowAds(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void setKeyShowAds(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public boolean getKeyRate(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setKeyRate(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
