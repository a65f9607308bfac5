/*
 * Formats the current time in the device's default time zone, building a new SimpleDateFormat on
 * each call so no formatter is shared between threads.
 */
package com.taldano.scan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss（可按文本排序）
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
