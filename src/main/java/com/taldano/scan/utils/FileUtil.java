/*
 * Reads whole files or streams into memory. readFileByBytes and readString both go through
 * readBytes, which copies the stream in 8 KB chunks until the end; readString then decodes the
 * bytes as UTF-8.
 */
package com.taldano.scan.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    public static byte[] readFileByBytes(String filePath) throws IOException {
        // A null path is reported as FileNotFoundException, so callers handle it like any missing
        // file.
        if (filePath == null) throw new FileNotFoundException("file path is null");
        try (InputStream in = new FileInputStream(filePath)) {
            return readBytes(in);
        }
    }

    /**
     * Leaves the stream open because the caller owns it; the whole content is held in memory, so
     * memory use grows with the input size.
     */
    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    static String readString(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }
}
