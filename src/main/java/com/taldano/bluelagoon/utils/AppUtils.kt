/*
 * Returns this package's version name from PackageManager, or an empty string when the lookup
 * fails or no name is set.
 */
package com.taldano.bluelagoon.utils

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {

    /**
     * 当前版本名
     */
    fun getVerName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
