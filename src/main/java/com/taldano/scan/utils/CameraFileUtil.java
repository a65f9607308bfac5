/*
 * Writes a Bitmap as a JPEG at quality 90 to a uniquely named file under the app's identify
 * directory and returns that file. It returns null for a null bitmap, a directory that cannot be
 * created, or an I/O error.
 */
package com.taldano.scan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.taldano.scan.AppImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraFileUtil {

    /**
     * 把图片以 JPEG 存入 identify 目录下的新文件，返回该文件；失败或图片为空时返回 null
     */
    public static File compressImage(Context context, Bitmap bitmap) {
        if (bitmap == null) return null;
        File dir = AppImpl.Companion.getExternalFilesDirEx(context, "identify");
        if (!dir.exists() && !dir.mkdirs()) return null;
        try {
            // createTempFile puts a generated part between IMG_ and .jpg, so saves do not
            // overwrite each other. The file is not deleted automatically.
            File file = File.createTempFile("IMG_", ".jpg", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
