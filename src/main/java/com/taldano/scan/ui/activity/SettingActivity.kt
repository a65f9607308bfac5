/*
 * Settings screen whose logout entry appears only when AppImpl reports a logged-in user. Logging
 * out writes empty strings over the stored user JSON and token, then closes the screen.
 */
package com.taldano.scan.ui.activity

import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.taldano.scan.AppImpl
import com.taldano.scan.R
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.constant.Constants
import com.taldano.scan.prefrences.PreferencesRepository

/**
 * 设置：登录后可退出登录（清除用户数据和 token）。
 */
class SettingActivity : BaseActivity() {

    override fun layoutID() = R.layout.activity_setting

    override fun initData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "设置"
        findViewById<View>(R.id.iv_left).setOnClickListener { finish() }
        val tvLogout = findViewById<View>(R.id.tvLogout)
        // Visibility is decided once when the view is built. It does not change while this screen
        // stays open.
        tvLogout.visibility = if (AppImpl.isLogin) View.VISIBLE else View.GONE
        tvLogout.setOnClickListener {
            PreferencesRepository.getDefaultInstance().setString(Constants.PREFERENCE_USER_DATA, "")
            PreferencesRepository.getDefaultInstance().setString(Constants.PREFERENCE_USER_TOKEN, "")
            Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun startAction() {
    }
}
