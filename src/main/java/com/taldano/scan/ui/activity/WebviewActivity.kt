/*
 * Shows one of two fixed web pages, chosen by the index extra, after WebviewManager configures the
 * WebView. Index 0, which is also the default when the extra is missing, shows the privacy policy;
 * index 1 shows the service agreement.
 */
package com.taldano.scan.ui.activity

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.taldano.bluelagoon.manager.WebviewManager
import com.taldano.scan.R
import com.taldano.scan.base.BaseActivity

class WebviewActivity : BaseActivity() {
    override fun layoutID(): Int {
        return R.layout.activity_webview
    }

    override fun startAction() {
    }

    override fun initView() {

    }

    override fun initData() {
        WebviewManager.webviewSetting(this, findViewById(R.id.webview))

        // 从 Intent 中获取数据
        val index = intent?.getIntExtra("index", 0)
        var url = ""
        // An index other than 0 or 1 matches no branch, so the title stays as laid out and url
        // keeps its initial value.
        when (index) {
            0 -> {
                findViewById<TextView?>(R.id.tv_title)?.text = "隐私政策"
                url = "https://api.vendor.example/file/app_aggre/2_4.html"
            }

            1 -> {
                findViewById<TextView?>(R.id.tv_title)?.text = "服务协议"
                url = "https://api.vendor.example/file/app_aggre/1_2.html"
            }
        }
        findViewById<WebView?>(R.id.webview)?.loadUrl(url)
        findViewById<ImageView>(R.id.iv_left)?.setOnClickListener { finish() }
        findViewById<View?>(R.id.view)?.visibility = View.GONE
    }
}
