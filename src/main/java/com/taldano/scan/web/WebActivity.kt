/*
 * Shows a titled web page: start puts the title and URL into intent extras, and initView reads
 * them back, applies WebviewManager's settings to the WebView and loads the URL.
 */
package com.taldano.scan.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.taldano.bluelagoon.manager.WebviewManager
import com.taldano.scan.R
import com.taldano.scan.base.BaseActivity

/**
 * 带标题的网页（用户协议、隐私政策）。
 */
class WebActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, WebActivity::class.java)
            // The extra keys "title" and "url" must match the ones initView reads.
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            // Starting from a non-activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun layoutID() = R.layout.activity_web

    override fun initData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.iv_left).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.webView)
        WebviewManager.webviewSetting(this, webView)
        // A missing url extra becomes an empty string, so loadUrl is never passed null.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun startAction() {
    }
}
