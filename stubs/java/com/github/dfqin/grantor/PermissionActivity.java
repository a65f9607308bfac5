// Stand-in for grantor (com.github.dfqin.grantor), served only on the unserved support library: the screen-less activity that asks the system.
package com.github.dfqin.grantor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {
    static final String KEY = "key";
    static final String PERMISSIONS = "permissions";
    private static final int REQUEST = 64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return; // the request is already on screen
        String[] permissions = getIntent().getStringArrayExtra(PERMISSIONS);
        if (permissions == null || PermissionsUtil.hasPermission(this, permissions)) {
            report(permissions == null ? new String[0] : permissions, true);
        } else {
            requestPermissions(permissions, REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST) return;
        String[] asked = getIntent().getStringArrayExtra(PERMISSIONS);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        if (permissions.length == 0) { // the request was cancelled
            report(asked, false);
        } else if (denied.isEmpty()) {
            report(permissions, true);
        } else {
            report(denied.toArray(new String[0]), false);
        }
    }

    private void report(String[] permissions, boolean granted) {
        PermissionListener listener = PermissionsUtil.take(getIntent().getStringExtra(KEY));
        if (listener != null) {
            if (granted) listener.permissionGranted(permissions);
            else listener.permissionDenied(permissions);
        }
        finish();
    }
}
