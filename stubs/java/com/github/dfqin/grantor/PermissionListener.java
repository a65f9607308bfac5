// Stand-in for grantor (com.github.dfqin.grantor), served only on the unserved support library: result of a permission request.
package com.github.dfqin.grantor;

public interface PermissionListener {
    void permissionGranted(String[] permission);

    void permissionDenied(String[] permission);
}
