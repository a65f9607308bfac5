/*
 * Tests the multi-page scan screen: paging, rotating, adding pages, editing the page list,
 * restarting, and where "next" leads. `markedPage` writes pages with a coloured corner square, so
 * rotation and page order can be read back from single pixels. `scan` launches
 * ScanImageResultActivity from a plain host activity, and `shown` binds a fresh pager holder to
 * read what a slot draws. The "next" rule depends on the stored user and token that `login` writes
 * to preferences, and in one case on a call to the server recorded through `network`.
 */
package com.taldano.scan

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.taldano.scan.bean.UserModel
import com.taldano.scan.login.LoginActivity
import com.taldano.scan.prefrences.PreferencesRepository
import com.taldano.scan.ui.activity.CameraActivity
import com.taldano.scan.ui.activity.moreimg.ScanEditListActivity
import com.taldano.scan.ui.activity.moreimg.ScanFinalResultActivity
import com.taldano.scan.ui.activity.moreimg.ScanImageResultActivity
import com.taldano.scan.ui.adapter.CropImgAdapter
import com.taldano.scan.vip.VipActivity
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import standin.Tunnel
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** A 60x40 white page with a 10x10 [mark] square in its top-left corner. */
fun markedPage(mark: Int): String {
    // The page is 60 pixels wide and 40 high. It is not square, so a rotation shows up as swapped
    // width and height.
    val img = BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB)
    // `mark` is a plain RGB value. Pixels with x < 10 and y < 10 take it, and the rest are white.
    for (x in 0 until 60) for (y in 0 until 40) img.setRGB(x, y, if (x < 10 && y < 10) mark else 0xFFFFFF)
    // The nanoTime suffix gives every call its own file, so pages created within one test do not
    // overwrite each other.
    val f = File(app.cacheDir, "p${System.nanoTime()}.png").apply { parentFile?.mkdirs() }
    ImageIO.write(img, "png", f)
    return f.path
}

/** PictureSelector ignores a pick within 800 ms of the last one (DoubleUtils, a static that outlives a test). */
fun freshPicker() = DoubleUtils::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; setLong(null, Long.MIN_VALUE / 2) }

/**
 * Native graphics mode makes bitmaps hold real pixels, which the getPixel checks rely on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest {

    /**
     * The host only sends the start intent. The scan screen is built from that intent, read back
     * with `nextStarted`.
     */
    private fun scan(vararg pages: String): ScanImageResultActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ScanImageResultActivity.start(host, arrayListOf(*pages), 0)
        return Robolectric.buildActivity(ScanImageResultActivity::class.java, nextStarted()).setup().get()
    }

    private val ScanImageResultActivity.num get() = findViewById<TextView>(R.id.tvNum).text.toString()
    /**
     * The pager's adapter, whose `datas` and `pos` hold the page paths and the current slot.
     */
    private val ScanImageResultActivity.pages get() = findViewById<RecyclerView>(R.id.cropRy).adapter as CropImgAdapter

    /** What the pager draws in slot [i]. */
    @Suppress("UNCHECKED_CAST")
    private fun ScanImageResultActivity.shown(i: Int): Bitmap {
        // The cast lets the test create and bind a holder of its own, apart from whatever the
        // pager has on screen.
        val pager = pages as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A fresh holder of view type 0 bound to slot i shows what that slot draws, whether or not
        // it is visible.
        val holder = pager.createViewHolder(findViewById(R.id.cropRy), 0).also { pager.bindViewHolder(it, i) }
        // Assumes the item image holds a BitmapDrawable. Any other drawable would throw a
        // ClassCastException here.
        return (holder.itemView.findViewById<ImageView>(R.id.imgContent).drawable as BitmapDrawable).bitmap
    }

    /** Pager and counter, rotate, add a page, edit the list, restart in scan mode. */
    @Test
    fun multiPageScan() {
        val p1 = markedPage(0xFF0000)
        val p2 = markedPage(0x0000FF)
        val scan = scan(p1, p2)
        assertEquals("图片裁剪", scan.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("1/2", scan.num)
        assertEquals(2, scan.pages.itemCount)

        // rotate before any swipe: page 1 on screen is turned left by 90, the marker goes to the bottom-left corner
        scan.findViewById<View>(R.id.leftRote).performClick()
        // The rotation applies to the current slot, 0, because no swipe has happened yet.
        assertEquals(0, scan.pages.pos)
        val turned = scan.shown(0)
        // A left turn of 60x40 gives 40x60.
        assertEquals(40 to 60, turned.width to turned.height)
        // A pixel (x, y) moves to (y, 59 - x). The square at x, y < 10 therefore lands at x < 10,
        // y ≥ 50. So (2, 57) is red and the top-left (2, 2) is white.
        assertEquals(Color.RED, turned.getPixel(2, 57))
        assertEquals(Color.WHITE, turned.getPixel(2, 2))

        scan.findViewById<RecyclerView>(R.id.cropRy).smoothScrollToPosition(1)
        // The smooth scroll runs on the main looper, so two seconds of idle time let it settle and
        // the counter update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("2/2", scan.num)

        // add a page through the picker
        freshPicker()
        // Adding a page opens the picker for a result, under the picker's request code.
        scan.findViewById<View>(R.id.addImg).performClick()
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode)
        val p3 = markedPage(0x00FF00)
        // Both paths are set, so the screen gets p3 whichever path it reads.
        val media = LocalMedia().apply { path = p3; androidQToPath = p3 }
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media)))
        // The new page goes at the end. The current page stays 2, and the total becomes 3.
        assertEquals("2/3", scan.num)
        assertEquals(listOf(p1, p2, p3), scan.pages.datas)

        // edit: drop page 1 (the turned one) in ScanEditListActivity, its result replaces the pages
        scan.findViewById<View>(R.id.tvRight).performClick()
        val edit = shadowOf(scan).nextStartedActivityForResult
        // The editor receives the current page list in order.
        assertEquals(listOf(p1, p2, p3), edit.intent.getStringArrayListExtra("list"))
        val editor = Robolectric.buildActivity(ScanEditListActivity::class.java, edit.intent).setup().get()
        // A short idle lets the grid lay out. Without it, the holder lookup below returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val grid = editor.findViewById<RecyclerView>(R.id.recyclerView)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a tile asks for confirmation, and only the positive button removes the page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        editor.findViewById<View>(R.id.tv_right).performClick()
        assertTrue(editor.isFinishing)
        val result = shadowOf(editor).resultIntent
        assertEquals(listOf(p2, p3), result.getStringArrayListExtra("list"))
        // The editor's result code and list are fed back into the scan screen, which replaces its
        // pages with them.
        shadowOf(scan).receiveResult(edit.intent, shadowOf(editor).resultCode, result)
        // After the replacement the counter returns to slot 1 of 2.
        assertEquals("1/2", scan.num)
        assertEquals(listOf(p2, p3), scan.pages.datas)
        // each slot shows its own page, not the turned page 1; next still goes on
        assertEquals(listOf(Color.BLUE, Color.GREEN), (0..1).map { scan.shown(it).getPixel(2, 2) })
        scan.findViewById<View>(R.id.next).performClick()
        // No user is stored in this test, so "next" goes to login.
        assertEquals(LoginActivity::class.java.name, shadowOf(scan).nextStartedActivity.component!!.className)

        // restart keeps the scan mode
        scan.findViewById<View>(R.id.restart).performClick()
        val camera = shadowOf(scan).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, camera.component!!.className)
        // Restarting reopens the camera in scan mode, type 11, and finishes this screen.
        assertEquals(11, camera.getIntExtra("type", 0))
        assertTrue(scan.isFinishing)
    }

    /** Rule: next after a rotate goes by login, VIP, trials left (spent on the server), else VIP purchase. */
    @Test
    fun nextGoesByLoginVipAndTrials() {
        val pages = arrayListOf(markedPage(0xFF0000), markedPage(0x0000FF))
        val seen = mutableListOf<RecordedRequest>()
        // Every request is recorded and answered the same way, so `seen` shows whether a path
        // called the server at all.
        network { seen += it; json("""{"statusCode":200,"status":"0","data":{"id":"1","trialCount":0}}""") }.use {
            val scan = scan(*pages.toTypedArray())
            scan.findViewById<View>(R.id.leftRote).performClick()
            val next = scan.findViewById<View>(R.id.next)
            // Each call takes the next started intent from the queue, so each check sees only the
            // launch its click caused.
            fun started(): Intent = shadowOf(scan).nextStartedActivity

            // With preferences cleared there is no user, so "next" leads to login.
            PreferencesRepository.getDefaultInstance().clear()
            next.performClick()
            assertEquals(LoginActivity::class.java.name, started().component!!.className)

            // A non-VIP user with no trials left is sent to VipActivity.
            login(UserModel(id = "1", isVip = false, trialCount = 0), token = "tk")
            next.performClick()
            assertEquals(VipActivity::class.java.name, started().component!!.className)

            // A VIP user goes straight to the final screen with the original page paths and no
            // server call, as the empty `seen` shows.
            login(UserModel(id = "1", isVip = true), token = "tk")
            next.performClick()
            var final = started()
            assertEquals(ScanFinalResultActivity::class.java.name, final.component!!.className)
            assertEquals(pages, final.getStringArrayListExtra("imgPath"))
            assertTrue(seen.isEmpty())

            // A non-VIP user with trials left first spends one on the server. The final screen
            // opens only after the reply arrives on another thread, hence the wait before reading
            // it.
            login(UserModel(id = "1", isVip = false, trialCount = 2), token = "tk")
            next.performClick()
            waitUntil { shadowOf(scan).peekNextStartedActivity() != null }
            final = started()
            assertEquals(ScanFinalResultActivity::class.java.name, final.component!!.className)
            assertEquals(pages, final.getStringArrayListExtra("imgPath"))
            assertEquals(1, seen.size)
            assertEquals("api.scanapp.example", Tunnel.host(seen[0]))
            assertEquals("/app/user/subUserTrialCount", seen[0].path)
            // The trial call sends the stored token as is, with no prefix, in the Authorization
            // header.
            assertEquals("tk", seen[0].getHeader("Authorization"))
        }
    }
}
