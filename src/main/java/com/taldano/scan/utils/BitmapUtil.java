/*
 * Image helpers that load a downsampled Bitmap from a file, read its EXIF rotation, and rotate a
 * Bitmap by a given angle.
 */
package com.taldano.scan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

public class BitmapUtil {
    private static final int MAX_SIZE = 1280;

    /**
     * 按采样率压缩读取图片，路径为空或无法读取时返回 null
     */
    public static Bitmap getCompressBm(String path) {
        if (TextUtils.isEmpty(path)) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only dimensions. An unreadable or non-image file leaves them zero
        // or negative, which returns null just below.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sample = 1;
        // Doubles the sample size until both sides fit within MAX_SIZE. A 4000×3000 photo stops at
        // 4, giving 1000×750.
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 读取照片 EXIF 旋转角度，读不到时为 0
     */
    public static int getCameraPhotoOrientation(String path) {
        if (TextUtils.isEmpty(path)) return 0;
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // At 0 degrees the platform may hand back the source itself; otherwise it returns a
        // rotated copy, and filter=true smooths its edges.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
