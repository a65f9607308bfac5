/*
 * Helpers for the android.hardware.Camera API. One opens the default camera only when the camera
 * permission is granted; the other picks a focus mode from those the device supports.
 */
package com.taldano.scan.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import androidx.core.content.ContextCompat;

import java.util.List;

public class CameraUtil {

    /**
     * 打开相机；没有相机权限或打开失败时返回 null
     */
    public static Camera getCameraInstance(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            // Camera.open() returns the first back-facing camera, or null if there is none. A
            // camera already in use throws, and the catch turns that into null.
            return Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 优先连续自动对焦，其次自动对焦，都不支持时返回 null
     */
    public static String getCameraFocusable(Camera.Parameters parameters) {
        if (parameters == null) return null;
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes == null) return null;
        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        }
        if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }
        return null;
    }
}
