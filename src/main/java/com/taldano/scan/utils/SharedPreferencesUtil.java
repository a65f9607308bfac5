/*
 * Stores values in one private preferences file; put and get both branch on the Java type, so a
 * Boolean is written with putBoolean and must be read back with a Boolean default.
 */
package com.taldano.scan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按值的类型存取 SharedPreferences
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Anything that is not a Boolean, including numbers and null, is stored as its
        // String.valueOf text: 5 becomes "5" and null becomes "null".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but a get right after it already sees the new
        // value in memory.
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        // The default's type picks the getter, so it must match how the key was stored; reading a
        // stored Boolean with a string default makes SharedPreferences throw ClassCastException.
        // Numbers always come back as String, and callers convert them.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
