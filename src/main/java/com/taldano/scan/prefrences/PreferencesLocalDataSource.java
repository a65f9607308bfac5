/*
 * Implements the storage contract as a lazily created singleton over one private preferences file.
 * Each setter opens its own editor and commits with apply. The disk write happens asynchronously,
 * but later reads in this process see the new value at once.
 */
package com.taldano.scan.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldano.scan.AppImpl;

/**
 * PreferencesDataSource on the application's SharedPreferences. The preferences are looked up on
 * each call from AppImpl's current context.
 */
public class PreferencesLocalDataSource implements PreferencesDataSource {
    private static final String PREFERENCES_NAME = "app_preferences";

    private static PreferencesLocalDataSource INSTANCE;

    /**
     * Synchronized so that concurrent first calls create only one instance. The object holds no
     * state besides the constant file name.
     */
    public static synchronized PreferencesLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PreferencesLocalDataSource();
        }
        return INSTANCE;
    }

    private SharedPreferences sp() {
        // MODE_PRIVATE limits the file to this app. getSharedPreferences returns the same cached
        // instance for a given name, so looking it up on every call stays cheap.
        return AppImpl.Companion.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean contains(String key) {
        return sp().contains(key);
    }

    @Override
    public void clear() {
        // Clears every key in this file, not just one. Readers in this process see the empty map
        // right away.
        sp().edit().clear().apply();
    }

    @Override
    public void setString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    @Override
    public void setBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    @Override
    public void setInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    @Override
    public void setLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    @Override
    public void setFloat(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    @Override
    public String getString(String key, String defaultValue) {
        // Reading a key with a different type than it was stored with makes SharedPreferences
        // throw ClassCastException, for this and each typed getter below.
        return sp().getString(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return sp().getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return sp().getLong(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return sp().getFloat(key, defaultValue);
    }
}
