/*
 * Robolectric tests for the account screens. Each test builds an activity with setup, which runs
 * it through create, start and resume, then drives its views by id and checks AppImpl state,
 * toasts and started intents. The asserts show that AppImpl's isLogin, isVip, userId, loginData
 * and token follow whatever the login calls store. Each test expects to start signed out, as the
 * opening checks of the VIP and state tests require.
 */
package com.taldano.scan

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.taldano.scan.bean.UserModel
import com.taldano.scan.ui.activity.FeedbackActivity
import com.taldano.scan.ui.activity.SettingActivity
import com.taldano.scan.vip.VipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    /** Settings logs out, clearing the stored user and token. */
    @Test
    fun settingsLogsOut() {
        login()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // performClick fires even on a hidden view, so the logout button's visibility is asserted
        // separately.
        val logout = settings.findViewById<View>(R.id.tvLogout)
        assertEquals(View.VISIBLE, logout.visibility)
        logout.performClick()
        // Logout must clear all three: the login flag, the user record and the token, which reads
        // back empty.
        assertFalse(AppImpl.isLogin)
        assertNull(AppImpl.loginData)
        assertEquals("", AppImpl.token)
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast())
        // isFinishing shows that the settings screen closes itself after logging out.
        assertTrue(settings.isFinishing)
    }

    /** Feedback asks for text when empty, then hands the text to the system share. */
    @Test
    fun feedbackSharesText() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val submit = feedback.findViewById<View>(R.id.btnSubmit)
        // With an empty field, the click must show a toast and start nothing; nextStartedActivity
        // returns null when no intent was started.
        submit.performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(feedback).nextStartedActivity)

        // Leading and trailing spaces are expected to be trimmed from the shared text.
        feedback.findViewById<EditText>(R.id.etContent).setText("  识别很准 ")
        submit.performClick()
        // The text goes through a chooser, which wraps the real ACTION_SEND intent in its
        // EXTRA_INTENT extra.
        val chooser = shadowOf(feedback).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("识别很准", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** The VIP screen shows the account's state: not logged in, VIP with end date, not VIP with trials. */
    @Test
    fun vipScreenShowsAccountState() {
        // Each check builds a new activity, because VipActivity reads account state only once, in
        // initView.
        fun vip(): VipActivity = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        fun VipActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

        // Runs before any login, so the signed-out branch applies and the name line is hidden.
        var screen = vip()
        assertEquals("未登录", screen.text(R.id.tvVip))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvName).visibility)

        // VIP case: the status line is the VIP prefix, then the end time, then the expiry suffix,
        // and the trial line is hidden.
        login(UserModel(id = "2", nickname = "王五", isVip = true, vipEndTime = "2031-05-06"))
        screen = vip()
        assertEquals("王五", screen.text(R.id.tvName))
        assertEquals("VIP会员 2031-05-06 到期", screen.text(R.id.tvVip))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvTrial).visibility)

        // Non-VIP case: trialCount is appended to the remaining-trials label.
        login(UserModel(id = "3", nickname = "赵六", isVip = false, trialCount = 2))
        screen = vip()
        assertEquals("您还不是VIP会员", screen.text(R.id.tvVip))
        assertEquals("剩余试用次数：2", screen.text(R.id.tvTrial))
    }

    /** Rules: AppImpl's login and VIP state come from the stored user JSON and token. */
    @Test
    fun loginAndVipStateFollowStoredUser() {
        // Baseline with nothing stored: both flags are false, the user record is null, and userId
        // and token are empty.
        assertFalse(AppImpl.isLogin)
        assertFalse(AppImpl.isVip)
        assertEquals("", AppImpl.userId)
        assertNull(AppImpl.loginData)
        assertEquals("", AppImpl.token)

        // Signed in without VIP: isLogin is true while isVip stays false, so the two flags are
        // independent.
        login(UserModel(id = "9", nickname = "甲", isVip = false), "tk9")
        assertTrue(AppImpl.isLogin)
        assertFalse(AppImpl.isVip)
        assertEquals("9", AppImpl.userId)
        assertEquals("甲", AppImpl.loginData!!.nickname)
        assertEquals("tk9", AppImpl.token)

        // A second login replaces the first user, so userId changes and isVip follows the new
        // record.
        login(UserModel(id = "10", isVip = true))
        assertTrue(AppImpl.isVip)
        assertEquals("10", AppImpl.userId)
    }
}
