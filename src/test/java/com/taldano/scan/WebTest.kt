/*
 * Robolectric tests for the two web-page screens. Each screen is checked for its title, JavaScript
 * and DOM storage enabled, a WebViewClient set, and the URL last loaded.
 */
package com.taldano.scan

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.taldano.scan.ui.activity.WebviewActivity
import com.taldano.scan.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebTest {

    /**
     * The WebView id is passed in because the two screens use different ids: webView in
     * WebActivity and webview in WebviewActivity.
     */
    private fun check(a: android.app.Activity, webId: Int, title: String, url: String) {
        val web = a.findViewById<WebView>(webId)
        assertEquals(title, a.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(web.settings.domStorageEnabled)
        assertTrue(shadowOf(web).webViewClient != null)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
    }

    /** WebActivity.start and WebviewActivity (index 0/1, as the privacy notice sends) show the titled page. */
    @Test
    fun pagesLoadWithTitle() {
        // Index 0 shows 隐私政策 from 2_4.html and index 1 shows 服务协议 from 1_2.html, as the checks
        // below expect.
        fun page(i: Int) = Robolectric.buildActivity(WebviewActivity::class.java, Intent(app, WebviewActivity::class.java).putExtra("index", i)).setup().get()
        val from = page(0)
        WebActivity.start(from, "用户协议", "https://api.scanapp.example/file/app_aggre/1_2.html")
        val sent = shadowOf(from).nextStartedActivity
        val web = Robolectric.buildActivity(WebActivity::class.java, sent).setup().get()
        check(web, R.id.webView, "用户协议", "https://api.scanapp.example/file/app_aggre/1_2.html")
        // The left icon finishes the screen.
        web.findViewById<android.view.View>(R.id.iv_left).performClick()
        assertTrue(web.isFinishing)

        WebActivity.start(app, "隐私协议", "u2")
        // Started from the application rather than an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK. Android refuses an activity start from a non-activity context
        // without it.
        assertTrue(nextStarted()!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        check(from, R.id.webview, "隐私政策", "https://api.vendor.example/file/app_aggre/2_4.html")
        check(page(1), R.id.webview, "服务协议", "https://api.vendor.example/file/app_aggre/1_2.html")
    }
}
