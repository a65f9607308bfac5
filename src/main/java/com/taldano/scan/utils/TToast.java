/*
 * Passes the message to Tt.show only when a context is present.
 */
package com.taldano.scan.utils;

import android.content.Context;

/**
 * 广告回调提示，context 为空时不提示
 */
public class TToast {

    public static void show(Context context, String msg) {
        if (context != null) Tt.show(context, msg);
    }
}
