/*
 * Initializes the ad SDK at most once per process, using the app's label as its name, and hands
 * out its TTAdManager.
 */
package com.taldano.scan

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * 穿山甲 SDK 初始化与获取 TTAdManager
 */
object TTAdManagerHolder {
    private const val APP_ID = "YOUR_TT_APP_ID"
    private var sInit = false

    fun init(context: Context) {
        // Repeated calls return early. sInit is set only after TTAdSdk.init returns, so a throwing
        // init leaves it false.
        if (sInit) return
        TTAdSdk.init(context, TTAdConfig.Builder()
            .appId(APP_ID)
            .appName(context.applicationInfo.loadLabel(context.packageManager).toString())
            .build())
        sInit = true
    }

    fun get(): TTAdManager = TTAdSdk.getAdManager()
}
