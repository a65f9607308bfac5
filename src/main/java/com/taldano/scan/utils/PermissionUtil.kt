/*
 * Checks for storage read, storage write and camera permissions and either reports success at once
 * or shows an explanation popup before requesting them. When the check passes, call.ok() runs
 * straight away. Otherwise a PermissionDialog is shown through XPopup: its dismiss callback starts
 * the system request through PermissionsUtil, and its cancel callback only closes the dialog. A
 * grant closes the dialog and calls call.permissionGranted(). A denial shows a long toast and
 * leaves the dialog open, and the callback is not invoked on denial or cancel.
 */
package com.taldano.scan.utils

import android.Manifest
import android.content.Context
import android.widget.Toast
import com.taldano.scan.weight.PermissionCallback
import com.taldano.scan.weight.PermissionDialog
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation

class PermissionUtil{
    companion object{
        fun hasPermission(context: Context, call: PermissionCallback){
            if (PermissionsUtil.hasPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            ){
                //有权限
                call.ok()
            }else{
                //没有权限，申请权限
                var dialog: PermissionDialog = PermissionDialog(context)
                // The handler is attached before the popup is shown, so the dialog's buttons
                // already have somewhere to report to when it appears.
                dialog.setDismissPop(object : PermissionDialog.OnDismissPop {
                    override fun dismiss() {
                        // The same three permissions as the check above are requested here, so a
                        // grant covers exactly what hasPermission tested.
                        PermissionsUtil.requestPermission(context, object :
                            PermissionListener {
                            override fun permissionGranted(permissions: Array<String>) {
                                //用户授予了权限
                                dialog.dismiss()
                                // This path calls permissionGranted rather than ok, which lets the
                                // caller tell a fresh grant from permissions that were already
                                // held.
                                call.permissionGranted()
                            }

                            override fun permissionDenied(permissions: Array<String>) {
                                //用户拒绝了权限申请
                                Toast.makeText(context, "请先同意权限再做此操作", Toast.LENGTH_LONG).show()
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    }
                    override fun cancel() {
                        //用户拒绝了权限申请
                        dialog.dismiss()
                    }
                })
                // The popup is shown only after its callbacks are set, and the system request
                // starts only from the dialog's dismiss callback.
                XPopup.Builder(context)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter).autoOpenSoftInput(true)
                    .asCustom(dialog)
                    .show()
            }
        }
    }
}
