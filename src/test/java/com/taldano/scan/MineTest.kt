package com.taldano.scan

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.taldano.scan.bean.UserModel
import com.taldano.scan.login.LoginActivity
import com.taldano.scan.ui.activity.FeedbackActivity
import com.taldano.scan.ui.activity.SettingActivity
import com.taldano.scan.vip.VipActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Tunnel
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MineTest {

    /** The home screen with the mine tab picked. */
    private fun mine(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.myself_btn_group).performClick()
        idle()
        return home
    }

    private fun HomeActivity.click(id: Int): String? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity?.component?.className
    }

    /** Job 14, logged out: login prompt, version, and where each row leads. */
    @Test
    fun loggedOutShowsLoginPromptAndRows() {
        val home = mine()
        assertEquals("登录/注册", home.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvVipTime).visibility)
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        assertEquals("v$version", home.findViewById<TextView>(R.id.tvVersion).text.toString())
        assertEquals(LoginActivity::class.java.name, home.click(R.id.ll_mine_vip))
        assertEquals(LoginActivity::class.java.name, home.click(R.id.llHead))
        assertEquals(FeedbackActivity::class.java.name, home.click(R.id.ll_mine_feedback))
        assertEquals(SettingActivity::class.java.name, home.click(R.id.ll_mine_set))
        home.click(R.id.ll_mine_qpf)
        assertEquals("暂时没有评分", ShadowToast.getTextOfLatestToast())
    }

    /** Job 14, logged in: getUserInfo with the token, the answer stored and shown, the VIP row to VipActivity. */
    @Test
    fun loggedInFetchesUserInfoAndShowsVip() {
        val sent = CopyOnWriteArrayList<RecordedRequest>()
        network { r ->
            if (!r.path!!.startsWith("/app/user/getUserInfo")) return@network MockResponse().setResponseCode(404)
            sent += r
            json("""{"statusCode":200,"data":{"id":"7","isVip":true,"nickname":"李四","vipEndTime":"2030-01-01"}}""")
        }.use {
            login(UserModel(id = "7", nickname = "旧名", isVip = false), "tok7")
            val home = mine()
            val name = home.findViewById<TextView>(R.id.tvName)
            waitUntil { name.text.toString() == "李四" }
            val vip = home.findViewById<TextView>(R.id.tvVipTime)
            assertEquals(View.VISIBLE, vip.visibility)
            assertEquals("VIP 2030-01-01 到期", vip.text.toString())
            val request = sent.single()
            assertEquals("api.scanservice.example", Tunnel.host(request))
            assertEquals("/app/user/getUserInfo?appId=2", request.path)
            assertEquals("tok7", request.getHeader("Authorization"))
            assertEquals(VipActivity::class.java.name, home.click(R.id.ll_mine_vip))
            assertEquals(VipActivity::class.java.name, home.click(R.id.llHead))
        }
    }

    /** Job 22: with ads on, the mine tab asks the ad stand-in for a banner; no ad comes and the container stays empty. */
    @Test
    fun adsOnGetNoBannerAndLeaveContainerEmpty() {
        assertFalse(AppImpl.showAdv)
        AppImpl.showAdv = true
        try {
            val home = mine()
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals("load error : -1, no ad", ShadowToast.getTextOfLatestToast())
            assertEquals(0, home.findViewById<FrameLayout>(R.id.express_container).childCount)
        } finally {
            AppImpl.showAdv = false
        }
    }
}
