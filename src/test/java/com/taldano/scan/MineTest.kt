/*
 * Drives the mine tab of HomeActivity through Robolectric: what it shows when logged out, the
 * user-info request it makes when logged in, and the ad banner path. `mine()` builds the home
 * screen and switches to the tab, and `click` reports which activity a row opens. The logged-in
 * test shares `sent` and `reply` between the mock server's handler thread and the test thread. A
 * latch holds back the third answer so that it lands after the tab is left.
 */
package com.taldano.scan

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.taldano.scan.bean.UserModel
import com.taldano.scan.login.LoginActivity
import com.taldano.scan.ui.activity.FeedbackActivity
import com.taldano.scan.ui.activity.SettingActivity
import com.taldano.scan.ui.fragment.HomeFragment
import com.taldano.scan.vip.VipActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Tunnel
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MineTest {

    /** The home screen with the mine tab picked. */
    private fun mine(): ActivityController<HomeActivity> {
        // setup() runs the activity through create, start and resume. The tab click may post work,
        // so idle() drains the main looper before the screen is inspected.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home.get().findViewById<View>(R.id.myself_btn_group).performClick()
        idle()
        return home
    }

    /**
     * Returns the class name of the next queued started activity, or null if the click started
     * none. Reading nextStartedActivity removes it from the shadow's queue, so each call sees only
     * what its own click launched.
     */
    private fun HomeActivity.click(id: Int): String? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity?.component?.className
    }

    /** Logged out: login prompt, version, and where each row leads. */
    @Test
    fun loggedOutShowsLoginPromptAndRows() {
        val home = mine().get()
        assertEquals("登录/注册", home.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvVipTime).visibility)
        // versionName can be null; the expected text is then just "v".
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        assertEquals("v$version", home.findViewById<TextView>(R.id.tvVersion).text.toString())
        assertEquals(LoginActivity::class.java.name, home.click(R.id.ll_mine_vip))
        assertEquals(LoginActivity::class.java.name, home.click(R.id.llHead))
        assertEquals(FeedbackActivity::class.java.name, home.click(R.id.ll_mine_feedback))
        assertEquals(SettingActivity::class.java.name, home.click(R.id.ll_mine_set))
        // The rating row starts no activity, so only the toast is checked.
        home.click(R.id.ll_mine_qpf)
        assertEquals("暂时没有评分", ShadowToast.getTextOfLatestToast())
    }

    /** Logged in: getUserInfo with the token, the answer stored and shown, the VIP row to VipActivity. */
    @Test
    fun loggedInFetchesUserInfoAndShowsVip() {
        // Thread-safe because the server thread appends while the test thread reads the size and
        // the single request.
        val sent = CopyOnWriteArrayList<RecordedRequest>()
        // Kept in a var so a later reassignment changes what the handler returns for later
        // requests.
        var reply = """{"statusCode":200,"data":{"id":"7","isVip":true,"nickname":"李四","vipEndTime":"2030-01-01"}}"""
        val gate = CountDownLatch(1)
        network { r ->
            if (!r.path!!.startsWith("/app/user/getUserInfo")) return@network MockResponse().setResponseCode(404)
            sent += r
            // The third request blocks for up to 10 s on the gate, so its answer can be released
            // only after the test is ready to leave the tab.
            if (sent.size == 3) gate.await(10, TimeUnit.SECONDS)
            json(reply)
        }.use {
            // Stores an older, non-VIP profile so the fetched answer visibly overwrites it.
            login(UserModel(id = "7", nickname = "旧名", isVip = false), "tok7")
            val screen = mine()
            val home = screen.get()
            val name = home.findViewById<TextView>(R.id.tvName)
            waitUntil { name.text.toString() == "李四" }
            val vip = home.findViewById<TextView>(R.id.tvVipTime)
            assertEquals(View.VISIBLE, vip.visibility)
            assertEquals("VIP 2030-01-01 到期", vip.text.toString())
            // single() also asserts that exactly one request was made by the first resume.
            val request = sent.single()
            assertEquals("api.scanservice.example", Tunnel.host(request))
            assertEquals("/app/user/getUserInfo?appId=2", request.path)
            assertEquals("tok7", request.getHeader("Authorization"))
            assertEquals(VipActivity::class.java.name, home.click(R.id.ll_mine_vip))
            assertEquals(VipActivity::class.java.name, home.click(R.id.llHead))

            // a gateway's error page is no user data: the login prompt again
            reply = "<html>502 Bad Gateway</html>"
            // Pausing and resuming triggers a second fetch; this one gets a non-JSON body, and the
            // screen is expected to fall back to the logged-out prompt.
            screen.pause().resume()
            waitUntil { name.text.toString() == "登录/注册" }
            assertEquals(View.GONE, vip.visibility)

            // the answer comes once the user is leaving the tab: the gone view is left alone
            screen.pause().resume()
            // The third fetch has reached the server and is now held by the gate.
            waitUntil { sent.size == 3 }
            gate.countDown()
            val end = System.currentTimeMillis() + 10_000
            // isIdle stays true until something is posted, so this spins for up to 10 s until the
            // released answer is queued on the main thread but has not yet run.
            while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(5)
            // Switching tabs before idling makes the queued answer run only after the mine view is
            // gone; the check below shows that the home fragment is in place afterwards.
            home.findViewById<View>(R.id.conversation_btn_group).performClick()
            idle()
            assertEquals(HomeFragment::class.java, home.supportFragmentManager.findFragmentById(R.id.empty_view)!!.javaClass)
        }
    }

    /** With ads on, the mine tab asks the ad stand-in for a banner; no ad comes and the container stays empty. */
    @Test
    fun adsOnGetNoBannerAndLeaveContainerEmpty() {
        // showAdv is global state; the test expects it off on entry and resets it in finally so
        // later tests see it off.
        assertFalse(AppImpl.showAdv)
        AppImpl.showAdv = true
        try {
            val home = mine().get()
            // Advances the main looper 2 s so the ad request can fail and report its toast.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals("load error : -1, no ad", ShadowToast.getTextOfLatestToast())
            assertEquals(0, home.findViewById<FrameLayout>(R.id.express_container).childCount)
        } finally {
            AppImpl.showAdv = false
        }
    }
}
