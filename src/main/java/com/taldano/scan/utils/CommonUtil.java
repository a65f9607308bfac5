/*
 * Loads a text file bundled in the app's assets, reading it through FileUtil's shared stream
 * reader.
 */
package com.taldano.scan.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class CommonUtil {

    /**
     * 读取 assets 下的文件为 UTF-8 文本，读取失败返回 null
     */
    public static String getJson(String fileName, Context context) {
        // try-with-resources closes the asset stream whether reading succeeds or fails; any
        // IOException is printed and turned into null, so callers must check for null.
        try (InputStream in = context.getAssets().open(fileName)) {
            return FileUtil.readString(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
