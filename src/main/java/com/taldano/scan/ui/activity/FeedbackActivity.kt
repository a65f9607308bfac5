/*
 * Reads the feedback box on each submit tap and trims it. Blank input shows a hint instead of
 * sharing. Non-blank text goes to ShareUtils.shareText and the screen stays open.
 */
package com.taldano.scan.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.taldano.scan.R
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.utils.ShareUtils
import com.taldano.scan.utils.Tt

/**
 * 意见反馈：把填写的内容交给系统分享。
 */
class FeedbackActivity : BaseActivity() {

    override fun layoutID() = R.layout.activity_feedback

    override fun initData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        findViewById<View>(R.id.iv_left).setOnClickListener { finish() }
        val etContent = findViewById<EditText>(R.id.etContent)
        findViewById<View>(R.id.btnSubmit).setOnClickListener {
            // Because the text is trimmed first, input made only of spaces or newlines counts as
            // empty.
            val text = etContent.text.toString().trim()
            if (text.isEmpty()) {
                Tt.show(this, "请输入反馈内容")
            } else {
                ShareUtils.shareText(text, this)
            }
        }
    }

    override fun startAction() {
    }
}
