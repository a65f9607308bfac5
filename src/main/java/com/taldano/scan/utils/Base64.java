/*
 * Decodes Base64 text after stripping all whitespace, so line-wrapped input works. Null input or
 * invalid characters return null instead of throwing.
 */
package com.taldano.scan.utils;

/**
 * Base64 解码，输入无效时返回 null
 */
public class Base64 {

    public static byte[] decode(String str) {
        if (str == null) return null;
        try {
            return java.util.Base64.getDecoder().decode(str.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
