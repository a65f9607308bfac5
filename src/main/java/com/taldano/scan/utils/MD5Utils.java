package com.taldano.scan.utils;

public class MD5Utils {

    /**
     * 百度翻译 sign：32 位小写 MD5
     */
    public static String getMD5Code(String str) {
        // A null input returns null, as MD5.getMessageDigest does.
        return MD5.getMessageDigest(str);
    }
}
