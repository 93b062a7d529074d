/*
 * Wraps one private preferences file behind typed getters and setters; every instance reads and
 * writes the same file, so a value put through one wrapper is seen through any other.
 */
package com.bridania.uu.fitness.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences store. A missing string reads as "", a missing number as 0.
 */
public class SharedPreferencesUtil {
    private static final String PREFERENCES_NAME = "uu_fitness";
    private final SharedPreferences mPreferences;

    private SharedPreferencesUtil(Context context) {
        // The application context is used so that holding this wrapper does not keep an Activity
        // alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        // A new wrapper is built on each call, but all of them open the same named file.
        return new SharedPreferencesUtil(context);
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() changes the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
