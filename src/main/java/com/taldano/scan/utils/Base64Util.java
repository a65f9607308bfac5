package com.taldano.scan.utils;

/**
 * Base64 编码（百度 OCR 图片参数）
 */
public class Base64Util {

    public static String encode(byte[] from) {
        // Standard alphabet with padding and no line breaks.
        return java.util.Base64.getEncoder().encodeToString(from);
    }
}
