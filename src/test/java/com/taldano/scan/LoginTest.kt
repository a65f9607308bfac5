/*
 * Tests LoginActivity's phone and WeChat logins against a local server, its input checks, and
 * TimeCountTask run through UseCaseHandler. Each request is captured in arrival order, so a test
 * can fail one by its position, as the second one in phoneLogin, and later read the body of a
 * particular request. Every test starts logged out because @Before clears the default
 * PreferencesRepository. WeChat is not installed on the Robolectric device, so that path is driven
 * by sending LoginActivity's broadcast directly and by building WXEntryActivity from a hand-made
 * SendAuth response.
 */
package com.taldano.scan

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.taldano.scan.login.LoginActivity
import com.taldano.scan.login.WXLoginActivity
import com.taldano.scan.prefrences.PreferencesRepository
import com.taldano.scan.timetask.TimeCountTask
import com.taldano.scan.timetask.UseCase
import com.taldano.scan.timetask.UseCaseHandler
import com.taldano.scan.web.WebActivity
import com.taldano.scan.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.a.b as wxChecksum
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * A successful login answer; its token and nickname are what the tests expect AppImpl to hold
     * afterwards.
     */
    private val user = """{"statusCode":200,"token":"tok9","data":{"id":"7","nickname":"李四"}}"""

    @Before
    fun loggedOut() = PreferencesRepository.getDefaultInstance().clear()

    /**
     * The explicit intent matches how the app opens this screen; the WeChat test uses the intent
     * WXLoginActivity starts instead.
     */
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
    private fun LoginActivity.text(id: Int) = findViewById<TextView>(id)
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Send code, the 60 s countdown on the label, login stores user and token, links, WeChat button. */
    @Test
    fun phoneLogin() {
        val got = CopyOnWriteArrayList<RecordedRequest>()
        val errorPage = MockResponse().setResponseCode(502).setBody("<html>502 Bad Gateway</html>")
        // Requests are answered by position: the first, sendSms, gets code 200, the second gets
        // the 502 page, and later ones get the user answer, so got[2] is the successful login.
        network { got += it; if (got.size == 2) errorPage else json(if (it.path!!.contains("sendSms")) """{"code":200}""" else user) }.use {
            val a = open()
            val label = a.text(R.id.input_tv_get_verify_code)
            val ticks = mutableListOf<Pair<String, Boolean>>()
            // The watcher records each label text together with whether the label was clickable at
            // that moment.
            label.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, af: Int) {}
                override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
                override fun afterTextChanged(s: Editable) { ticks += s.toString() to label.isClickable }
            })
            a.findViewById<EditText>(R.id.input_et_phone).setText("13800138000")
            label.performClick()
            // The label reads its resend text again only once the countdown has ended.
            waitUntil { label.text.toString() == a.getString(R.string.agin_get_verify_code) }
            assertEquals("/api/user/sendSms?phone=13800138000", got[0].path)
            // Entries 1 and 2 are the first two countdown labels, and the label is not clickable
            // while counting.
            assertEquals(listOf("60秒后重新获取" to false, "59秒后重新获取" to false), ticks.subList(1, 3))
            // After the filter and dropLast(1), the countdown labels must be exactly 60 down to 1,
            // each once and in order.
            assertEquals((60 downTo 1).map { "${it}秒后重新获取" }, ticks.map { it.first }.filter { it.endsWith("秒后重新获取") }.dropLast(1))
            assertTrue(label.isClickable)

            a.findViewById<TextView>(R.id.xieyi).performClick()
            nextStarted()!!.let {
                assertEquals(WebActivity::class.java.name, it.component!!.className)
                assertEquals("用户协议", it.getStringExtra("title"))
                assertEquals("https://api.scanapp.example/file/app_aggre/1_2.html", it.getStringExtra("url"))
            }
            a.findViewById<TextView>(R.id.yinsi).performClick()
            nextStarted()!!.let {
                assertEquals("隐私协议", it.getStringExtra("title"))
                assertEquals("https://api.scanapp.example/file/app_aggre/2_4.html", it.getStringExtra("url"))
            }

            // Agreement is checked first, otherwise the WeChat button gives the agreement toast
            // seen in the next test.
            a.findViewById<CheckBox>(R.id.checkAgree).performClick()
            a.findViewById<android.view.View>(R.id.ivLoginByWx).performClick()
            assertEquals("您的设备未安装微信客户端", toast())

            a.findViewById<EditText>(R.id.input_et_code).setText("123456")
            // a gateway's error page is a failed login; the next try logs in
            a.text(R.id.btnLogin).performClick()
            // The failed login is seen only through a log line under tag ddd, since the screen
            // stays open and AppImpl stays logged out.
            waitUntil { ShadowLog.getLogsForTag("ddd").any { it.msg == "登录失败" } }
            assertFalse(a.isFinishing || AppImpl.isLogin)
            a.text(R.id.btnLogin).performClick()
            waitUntil { a.isFinishing }
            // got[2] is the retry after the failed got[1]; the phone and code go as form fields in
            // its body.
            val body = got[2].body.readUtf8()
            assertEquals("/api/user/phoneLogin", got[2].path)
            assertTrue(body, body.contains("phone=13800138000") && body.contains("code=123456"))
            assertTrue(AppImpl.isLogin)
            assertEquals("李四", AppImpl.loginData!!.nickname)
            assertEquals("tok9", AppImpl.token)
        }
    }

    /** Rules: each missing or wrong input gives its message and sends nothing. */
    @Test
    fun inputChecksSendNothing() {
        // Every request would succeed here, so a requestCount of 0 proves that each check stopped
        // before sending.
        network { json(user) }.use { server ->
            val a = open()
            val phone = a.findViewById<EditText>(R.id.input_et_phone)
            val code = a.findViewById<EditText>(R.id.input_et_code)
            val send = a.text(R.id.input_tv_get_verify_code)
            val login = a.text(R.id.btnLogin)
            send.performClick()
            assertEquals(a.getString(R.string.input_phone), toast())
            login.performClick()
            assertEquals(a.getString(R.string.input_phone), toast())
            // A number starting 128 fails the phone pattern, while sending the code with no phone
            // at all gets the input_phone message.
            phone.setText("12800138000")
            send.performClick()
            assertEquals(a.getString(R.string.phone_pattern_hint), toast())
            login.performClick()
            assertEquals(a.getString(R.string.input_verify_code), toast())
            code.setText("123456")
            login.performClick()
            assertEquals(a.getString(R.string.not_agree_agreement), toast())
            a.findViewById<android.view.View>(R.id.ivLoginByWx).performClick()
            assertEquals(a.getString(R.string.not_agree_agreement), toast())
            // The sleep and idle give any stray asynchronous request time to reach the server
            // before the count is read.
            Thread.sleep(200)
            idle()
            assertEquals(0, server.requestCount)
            assertFalse(a.isFinishing || AppImpl.isLogin)
        }
    }

    /** Rule: TimeCountTask's progress values, through UseCaseHandler, delivered on the main thread. */
    @Test
    fun timeCountProgress() {
        val seen = CopyOnWriteArrayList<String>()
        fun run(start: Long, end: Long, interval: Long, update: Boolean) =
            UseCaseHandler.getInstance().execute(TimeCountTask(), TimeCountTask.RequestValues(start, end, interval, update),
                object : UseCase.UseCaseCallback<TimeCountTask.ResponseValue> {
                    override fun onSuccess(r: TimeCountTask.ResponseValue) {
                        seen += "${r.now}/${r.percentage}/${r.isComplete}/${android.os.Looper.myLooper() == android.os.Looper.getMainLooper()}"
                    }
                    override fun onError(error: Int, message: String?) {}
                })
        // With end 1000 and interval 300, the values 0, 300, 600 and 900 report 0 to 90 percent,
        // and 1200 past the end is reported complete at 100, each delivered on the main looper.
        run(0, 1000, 300, true)
        waitUntil { seen.size == 5 }
        assertEquals(listOf("0/0/false/true", "300/30/false/true", "600/60/false/true", "900/90/false/true", "1200/100/true/true"), seen)
        seen.clear()
        // Between these two runs only one result arrives, 0/100/true; the sleep and idle let any
        // later callback land before the list is compared.
        run(1000, 0, -500, false)
        run(5, 5, 100, true)
        waitUntil { seen.size == 1 }
        Thread.sleep(100)
        idle()
        assertEquals(listOf("0/100/true/true"), seen)
    }

    /** No WeChat here; an auth response from WeChat becomes the broadcast LoginActivity logs in with. */
    @Test
    fun weChatLogin() {
        // The controller is kept so the activity can be destroyed once the phone screen has been
        // reached.
        val wxc = Robolectric.buildActivity(WXLoginActivity::class.java).setup()
        val wx = wxc.get()
        wx.findViewById<CheckBox>(R.id.checkAgree).performClick()
        wx.findViewById<android.view.View>(R.id.wxLogin).performClick()
        assertEquals("您的设备未安装微信客户端", toast())
        // a login broadcast without WeChat user JSON, or with none, is a failed login
        for (extra in listOf("auth42", null)) {
            ShadowToast.reset()
            app.sendBroadcast(Intent(LoginActivity.WX_LOGIN_ACTION).putExtra(LoginActivity.WX_LOGIN_CODE, extra))
            idle()
            assertEquals("登录失败，请重试", toast())
        }
        wx.findViewById<android.view.View>(R.id.mobileLogin).performClick()
        // The intent the mobile button starts is reused below to build LoginActivity.
        val toPhone = shadowOf(wx).nextStartedActivity
        assertTrue(wx.isFinishing)
        wxc.destroy()

        val got = CopyOnWriteArrayList<RecordedRequest>()
        // The first request gets an HTML page with status 200 and every later one gets the user
        // answer, so got[1] is the successful WeChat login.
        network { got += it; if (got.size == 1) MockResponse().setBody("<html>502 Bad Gateway</html>") else json(user) }.use {
            val a = Robolectric.buildActivity(LoginActivity::class.java, toPhone).setup().get()
            // a gateway's error page for the code: the failure broadcast, still logged out
            app.sendBroadcast(Intent(LoginActivity.WX_LOGIN_ACTION).putExtra(LoginActivity.WX_LOGIN_CODE, "auth41"))
            // The code broadcast is answered with WX_LOGIN_FAILED once the HTML page cannot be
            // read as a login.
            waitUntil { shadowOf(app).broadcastIntents.last().action == WXEntryActivity.WX_LOGIN_FAILED }
            assertFalse(a.isFinishing || AppImpl.isLogin)
            // The SDK's own response object is serialised into the extras so WXEntryActivity
            // receives the code as WeChat would send it.
            val extras = SendAuth.Resp().apply { code = "auth42"; errCode = BaseResp.ErrCode.ERR_OK }.let { r ->
                android.os.Bundle().also { r.toBundle(it) }
            }
            // The message extras and the checksum computed by the SDK's own function over version
            // and package make the SDK treat the intent as coming from the WeChat app.
            val fromWx = Intent(app, WXEntryActivity::class.java).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", wxChecksum.a(null, 1, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 1)
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWx).setup().get()
            // The entry activity finishes at once after forwarding the code as a WX_LOGIN_ACTION
            // broadcast.
            assertTrue(entry.isFinishing)
            val sent = shadowOf(app).broadcastIntents.last()
            assertEquals(LoginActivity.WX_LOGIN_ACTION, sent.action)
            assertEquals("auth42", sent.getStringExtra(LoginActivity.WX_LOGIN_CODE))
            waitUntil { a.isFinishing }
            val body = got[1].body.readUtf8()
            assertEquals("/api/user/wxLogin", got[1].path)
            assertTrue(body, body.contains("authCode=auth42"))
            assertEquals("李四", AppImpl.loginData!!.nickname)
            assertEquals("tok9", AppImpl.token)
        }

        // An entry built without a WeChat intent still forwards a cancelled response as the
        // failure broadcast.
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            .onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals(WXEntryActivity.WX_LOGIN_FAILED, shadowOf(app).broadcastIntents.last().action)
    }
}
