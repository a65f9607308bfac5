/*
 * Configures the passed WebView in place. The activity argument is never read, so only the view's
 * settings and its client change.
 */
package com.taldano.bluelagoon.manager

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient

object WebviewManager {

    /**
     * 开启 JS、DOM 存储，页面在当前 WebView 内打开
     */
    fun webviewSetting(activity: Activity, webView: WebView) {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
    }
}
