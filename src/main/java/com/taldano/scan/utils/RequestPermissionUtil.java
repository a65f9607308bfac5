/*
 * Asks the user for camera permission; the answer comes back in the activity's
 * onRequestPermissionsResult with request code REQUEST_CAMERA.
 */
package com.taldano.scan.utils;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class RequestPermissionUtil {
    public static final int REQUEST_CAMERA = 100;

    /**
     * 申请相机权限
     */
    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }
}
