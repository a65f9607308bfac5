/*
 * Checks a phone number against an anchored regex; null is simply invalid.
 */
package com.taldano.scan.utils;

public class TextValidator {

    /**
     * 中国大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    public static boolean isMobilePhone(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
