/*
 * Exercises the app's standalone popups, each on its own plain Activity: the permission popup from
 * PermissionUtil together with the grantor PermissionActivity it starts, the privacy dialog and
 * its links, the bottom list, the limited-offer window with its countdown, and the loading dialog.
 * Callbacks append to local lists, so both which callbacks fire and their order are checked.
 * Robolectric's ShadowDialog and ShadowToast show what was displayed, and the activity shadow
 * shows what was started.
 */
package com.taldano.scan

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Handler
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.github.dfqin.grantor.PermissionActivity
import com.taldano.scan.bean.VIPType
import com.taldano.scan.ui.dialog.LoadDialogApi
import com.taldano.scan.utils.PermissionUtil
import com.taldano.scan.weight.BottomPopWindow
import com.taldano.scan.weight.LimitActivitiesWindow
import com.taldano.scan.weight.PermissionCallback
import com.taldano.scan.weight.PrivacyDialog
import com.taldano.scan.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PopupsTest {

    /**
     * The three permissions the popup must request, in this order.
     */
    private val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    private fun screen(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The permission popup asks the system on confirm, reports the grant; cancel only closes it. */
    @Test
    fun permissionPopup() {
        val a = screen()
        val calls = mutableListOf<String>()
        val call = object : PermissionCallback {
            override fun ok() { calls += "ok" }
            override fun permissionGranted() { calls += "granted" }
        }
        PermissionUtil.hasPermission(a, call)
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        // Presses confirm, then builds the PermissionActivity from the intent the popup started
        // and checks that it asked for exactly `perms`. If the result is a grant, the permissions
        // are first granted on the app shadow. All three entries of the delivered result are then
        // set to `result`.
        fun askSystem(result: Int) {
            popup.findViewById<View>(R.id.btnKnow).performClick()
            val ask = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
            val req = shadowOf(ask).lastRequestedPermission
            assertEquals(perms.toList(), req.requestedPermissions.toList())
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*perms)
            ask.onRequestPermissionsResult(req.requestCode, perms, IntArray(3) { result })
        }
        askSystem(PackageManager.PERMISSION_DENIED)
        // A denial shows this toast, leaves the popup open and calls neither callback.
        assertEquals("请先同意权限再做此操作", ShadowToast.getTextOfLatestToast())
        assertTrue(popup.isShowing && calls.isEmpty())
        askSystem(PackageManager.PERMISSION_GRANTED)
        // A grant calls permissionGranted, not ok, and closes the popup.
        assertEquals(listOf("granted"), calls)
        assertFalse(popup.isShowing)

        // With every permission granted, hasPermission calls ok at once and shows no popup.
        PermissionUtil.hasPermission(a, call)
        assertEquals(listOf("granted", "ok"), calls)

        // Revoking only CAMERA is enough to bring the popup back.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        PermissionUtil.hasPermission(a, call)
        val again = ShadowDialog.getLatestDialog()
        again.findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(again.isShowing)
        // Drains every started activity until the queue returns null; none is PermissionActivity,
        // so cancel never asks the system.
        assertTrue(generateSequence { shadowOf(a).nextStartedActivity }.none { it.component?.className == PermissionActivity::class.java.name })
    }

    /** The privacy popup's buttons call back and its two links open the agreements. */
    @Test
    fun privacyPopup() {
        val a = screen()
        val calls = mutableListOf<String>()
        val dialog = PrivacyDialog(a)
        dialog.setDismissPop(object : PrivacyDialog.OnDismissPop {
            override fun dismiss() { calls += "know" }
            override fun cancel() { calls += "cancel" }
        })
        dialog.show()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        dialog.findViewById<View>(R.id.btnKnow).performClick()
        dialog.findViewById<View>(R.id.btnCancel).performClick()
        assertEquals(listOf("know", "cancel"), calls)
        val text = dialog.findViewById<TextView>(R.id.tvContent)
        // Sorted by start offset so the links compare in text order, whatever order getSpans
        // returns.
        val links = (text.text as Spannable).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).sortedBy { s.getSpanStart(it) } }
        assertEquals(listOf("《用户协议》", "《隐私政策》"), links.map { (text.text as Spannable).run { substring(getSpanStart(it), getSpanEnd(it)) } })
        // Pairs each link with the title and page it must open; the second title passed on is not
        // the same as its link text.
        for ((link, page) in links.zip(listOf("用户协议" to "1_2.html", "隐私协议" to "2_4.html"))) {
            val (title, url) = page
            // Calls the span's onClick directly, since a plain click on the TextView would not
            // choose a span.
            link.onClick(text)
            val sent = shadowOf(a).nextStartedActivity
            assertEquals(WebActivity::class.java.name, sent.component!!.className)
            assertEquals(title, sent.getStringExtra("title"))
            assertEquals("https://api.app-site.example/file/app_aggre/$url", sent.getStringExtra("url"))
        }
    }

    /** The bottom list shows its rows; a tap reports the position and closes it. */
    @Test
    fun bottomList() {
        val a = screen()
        var picked = -1
        val pop = BottomPopWindow(a)
        pop.setList(listOf("中文", "英语", "日语"))
        pop.setOnItemClick { picked = it }
        pop.showPop(a.window.decorView)
        assertTrue(pop.isShowing)
        val list = pop.contentView.findViewById<RecyclerView>(R.id.ryPop)
        // Zero measure specs are UNSPECIFIED; the layout into 1000×1000 is what makes the
        // RecyclerView create row views.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(3, list.childCount)
        val row = list.getChildAt(1).findViewById<TextView>(R.id.name)
        assertEquals("英语", row.text)
        row.performClick()
        // The reported position is zero-based: the second row gives 1.
        assertEquals(1, picked)
        assertFalse(pop.isShowing)
    }

    /** The limited offer shows, both buttons report its VIPType, and its five-minute countdown stops the timer. */
    @Test
    fun limitedOffer() {
        val a = screen()
        val vip = VIPType()
        val got = mutableListOf<Pair<Int, VIPType>>()
        // System.currentTimeMillis (which the window reads) is not on Robolectric's clock: move its start back instead
        fun field(n: String) = LimitActivitiesWindow::class.java.getDeclaredField(n).apply { isAccessible = true }
        // Runs the main looper and sleeps 60 ms of real time, twice, because the window reads the
        // wall clock. It then reports whether message 1 is still queued on the private handler,
        // meaning the countdown is still re-posting.
        fun LimitActivitiesWindow.ticking(): Boolean { idle(); Thread.sleep(60); idle(); Thread.sleep(60); return (field("handler").get(this) as Handler).hasMessages(1) }
        val win = LimitActivitiesWindow(a, vip)
        win.setOnItemClick { v, t -> got += v.id to t }
        win.showPop(a.window.decorView)
        assertTrue(win.isShowing)
        val start = field("firstTime")
        // Shifts the window's private start time back by `ms`, so it behaves as if that much time
        // has passed.
        fun elapse(ms: Long) = start.setLong(win, start.getLong(win) - ms)
        // At 4 minutes the countdown goes on; after 61 s more (5 min 1 s) it stops.
        elapse(4 * 60_000L)
        assertTrue(win.ticking())
        elapse(61_000L)
        assertFalse(win.ticking())

        val win2 = LimitActivitiesWindow(a, vip)
        win2.setOnItemClick { v, t -> got += v.id to t }
        // win2 is never shown, yet its countdown already runs.
        assertTrue(win2.ticking())
        // Close both reports to the listener and stops win2's countdown.
        win2.contentView.findViewById<View>(R.id.close).performClick()
        assertFalse(win2.ticking())
        // The first window's button still reports after its countdown has ended.
        win.contentView.findViewById<View>(R.id.pull_get).performClick()
        assertEquals(listOf(R.id.close, R.id.pull_get), got.map { it.first })
        // assertSame checks that each callback receives the very VIPType instance given to the
        // constructor.
        got.forEach { assertSame(vip, it.second) }
    }

    /** The loading dialog shows the message or the default, and hides on dismiss. */
    @Test
    fun loadingDialog() {
        val a = screen()
        val api = LoadDialogApi.getInstance()
        // An empty message falls back to the default waiting text.
        api.showDialog(a, "")
        val first = ShadowDialog.getLatestDialog()
        assertEquals("识别中，请稍等...", first.findViewById<TextView>(R.id.progress_message).text)
        assertTrue(first.isShowing)
        // Lottie loads the animation's images from the "image" assets folder.
        assertEquals("image", first.findViewById<LottieAnimationView>(R.id.lottie_read_book).imageAssetsFolder)
        // the dialog's window is made full width, not the screen's (which must keep its full height)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, first.window!!.attributes.width)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, a.window.attributes.height)
        api.dismiss()
        assertFalse(first.isShowing)
        // The same instance shows a new dialog with the given message.
        api.showDialog(a, "保存中")
        assertEquals("保存中", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.progress_message).text)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        api.dismiss()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
