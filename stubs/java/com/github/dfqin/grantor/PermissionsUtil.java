// Stand-in for grantor (com.github.dfqin.grantor), served only on the unserved support library: checks and asks for permissions.
package com.github.dfqin.grantor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionsUtil {
    private static final Map<String, PermissionListener> listeners = new HashMap<>();
    private static int nextKey;

    public static boolean hasPermission(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Reports granted at once when all are held, else asks the system through PermissionActivity. */
    public static void requestPermission(Context context, PermissionListener listener, String... permissions) {
        if (hasPermission(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        String key;
        synchronized (listeners) {
            key = String.valueOf(++nextKey);
            listeners.put(key, listener);
        }
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.KEY, key)
                .putExtra(PermissionActivity.PERMISSIONS, permissions);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static PermissionListener take(String key) {
        synchronized (listeners) {
            return listeners.remove(key);
        }
    }
}
