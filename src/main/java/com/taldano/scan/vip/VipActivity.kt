/*
 * Fills the screen once in initView from AppImpl's login flags and user record, so later changes
 * to the account are not shown until the screen is opened again. There are three cases: signed out
 * hides the name and trial lines, VIP shows the end time and hides the trial line, and non-VIP
 * shows the remaining trials.
 */
package com.taldano.scan.vip

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.taldano.scan.AppImpl
import com.taldano.scan.R
import com.taldano.scan.base.BaseActivity

/**
 * 会员中心：只显示当前账号的会员状态（不含购买）。
 */
class VipActivity : BaseActivity() {

    companion object {
        /**
         * JvmStatic lets Java callers call VipActivity.startActiviy without going through the
         * companion.
         */
        @JvmStatic
        fun startActiviy(activity: Activity) {
            activity.startActivity(Intent(activity, VipActivity::class.java))
        }
    }

    override fun layoutID() = R.layout.activity_vip

    override fun initData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "会员中心"
        findViewById<View>(R.id.iv_left).setOnClickListener { finish() }
        val tvName = findViewById<TextView>(R.id.tvName)
        val tvVip = findViewById<TextView>(R.id.tvVip)
        val tvTrial = findViewById<TextView>(R.id.tvTrial)
        val user = AppImpl.loginData
        // The account counts as signed in only when both isLogin is true and loginData is present.
        if (!AppImpl.isLogin || user == null) {
            tvName.visibility = View.GONE
            tvTrial.visibility = View.GONE
            tvVip.text = "未登录"
            return
        }
        tvName.text = user.nickname
        // VIP status comes from AppImpl.isVip, while the end time and trial count come from the
        // user record.
        if (AppImpl.isVip) {
            tvVip.text = "VIP会员 " + user.vipEndTime + " 到期"
            tvTrial.visibility = View.GONE
        } else {
            tvVip.text = "您还不是VIP会员"
            tvTrial.text = "剩余试用次数：" + user.trialCount
        }
    }

    override fun startAction() {
    }
}
