/*
 * Thin wrapper that forwards to StatusBarUtil.setLightStatusBar with the fixed flags true and
 * false.
 */
package com.taldano.bluelagoon.utils

import android.app.Activity
import com.taldano.scan.utils.StatusBarUtil

object StatusBarUtils {

    /**
     * 状态栏深色字体和图标
     */
    fun darkMode(activity: Activity) {
        StatusBarUtil.setLightStatusBar(activity, true, false)
    }
}
