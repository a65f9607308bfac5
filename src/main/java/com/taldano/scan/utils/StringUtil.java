/*
 * Offers two string checks: a loose emptiness test and a search for Chinese characters.
 */
package com.taldano.scan.utils;

import java.util.regex.Pattern;

public class StringUtil {
    /**
     * Covers U+4E00 to U+9FA5; find() succeeds on a single such character anywhere, so "abc中"
     * matches.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * null、空串或 "null" 都视为空
     */
    public static boolean isNull(String str) {
        return str == null || str.isEmpty() || "null".equals(str);
    }

    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }
}
