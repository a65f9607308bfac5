/*
 * Shares one default Gson instance across the app; Gson instances are thread-safe.
 */
package com.taldano.scan.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
