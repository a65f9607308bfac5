/*
 * Produces a per-device identifier: it prefers the system ANDROID_ID and otherwise uses a random
 * UUID kept in SharedPreferencesUtil, so later calls return the same value.
 */
package com.taldano.scan.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.taldano.scan.AppImpl;

import java.util.UUID;

public class DeviceInfoModel {
    private static final String KEY_UUID = "device_uuid";

    /**
     * 设备标识：ANDROID_ID，取不到时用保存的 UUID
     */
    public static String getUniqueID(Context context) {
        // A null context falls back to AppImpl's context, so callers without a context can still
        // ask.
        Context ctx = context != null ? context : AppImpl.Companion.getContext();
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) return id;
        // The default is a String, so SharedPreferencesUtil reads it with getString and the cast
        // holds. A UUID is generated only when nothing is stored under KEY_UUID, and it is saved
        // at once.
        id = (String) SharedPreferencesUtil.get(ctx, KEY_UUID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtil.put(ctx, KEY_UUID, id);
        }
        return id;
    }
}
