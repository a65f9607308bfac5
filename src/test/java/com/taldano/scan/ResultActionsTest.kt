/*
 * Exercises the result screen's buttons after a general recognition, then ShowPhotoActivity
 * loading a picture over the network. Each button is clicked through `tap`, and the test inspects
 * the intent it started, the clipboard, the toast or the saved history row. Every action must use
 * the text as edited by the user, not the recognized text. The first server is closed before the
 * second starts, since both use the same proxy port.
 */
package com.taldano.scan

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.taldano.scan.api.DBApi
import com.taldano.scan.ui.activity.CameraActivity
import com.taldano.scan.ui.activity.IdentifyResultActivity
import com.taldano.scan.ui.activity.ShowPhotoActivity
import com.taldano.scan.ui.activity.TextTranslateActivity
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResultActionsTest {

    /**
     * Clicks the view and returns the next activity intent the screen started, or null if none.
     * Reading it removes it from the shadow's queue, so each tap sees only its own launch.
     */
    private fun IdentifyResultActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    /** After recognition the user edits the text; copy, share, translate, photo, retake and save use it. */
    @Test
    fun buttonsActOnTheEditedText() {
        // `use` shuts down the OCR server when the block ends, before the picture server below
        // takes the proxy port.
        OcrFlow.serve(mapOf("general" to OcrFlow.lines("原文"))).use {
            val pic = qrPicture("x").absolutePath
            val a = OcrFlow.recognize(File(pic), 1)
            waitUntil(10_000) { OcrFlow.text(a) == "原文\n" }
            val et = a.findViewById<EditText>(R.id.et_txt)
            // The field must accept editing, otherwise the setText below would not stand for a
            // user edit.
            assertTrue(et.onCheckIsTextEditor() && et.isEnabled)
            et.setText("改过的文字")

            a.tap(R.id.ll_copy)
            // The clipboard must hold the edited text rather than the recognized "原文\n".
            assertEquals("改过的文字", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
            assertEquals("复制成功!", ShadowToast.getTextOfLatestToast())

            val chooser = a.tap(R.id.daochu)!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser wraps the real send intent, which carries the edited text as plain text.
            val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "改过的文字"), listOf(share.action, share.type, share.getStringExtra(Intent.EXTRA_TEXT)))

            val translate = a.tap(R.id.fanyi)!!
            assertEquals(TextTranslateActivity::class.java.name, translate.component!!.className)
            assertEquals("改过的文字", translate.getStringExtra("content"))

            val photo = a.tap(R.id.imagview)!!
            assertEquals(ShowPhotoActivity::class.java.name, photo.component!!.className)
            assertEquals(pic, photo.getStringExtra("picUrl"))

            // Going home clears the task and finishes the screen, and it also saves a history row.
            val home = a.tap(R.id.tv_right)!!
            assertEquals(HomeActivity::class.java.name, home.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
            assertTrue(a.isFinishing)
            // Exactly one row is expected, the one saved by this tap. Its type is the mode index 1
            // that recognition was started with.
            val row = DBApi.selectAll(app).single()
            assertEquals(listOf("改过的文字", 1, pic), listOf(row.words, row.type, row.imgPath))
            // Only the shape of the creation time is checked: a four-digit year, then two-digit
            // fields for the rest.
            assertTrue(row.createTime.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))

            // Retake, from a fresh result in the same mode.
            val again = OcrFlow.recognize(File(pic), 1)
            waitUntil(10_000) { OcrFlow.text(again).isNotEmpty() }
            val camera = again.tap(R.id.ll_up_img)!!
            assertEquals(CameraActivity::class.java.name, camera.component!!.className)
            // Retaking passes the current mode on to the camera so it reopens in the same mode.
            assertEquals(1, camera.getIntExtra("type", -1))
            assertTrue(again.isFinishing)
        }
        // ShowPhotoActivity downloads a remote picture.
        network { MockResponse().setBody(Buffer().write(qrPicture("y").readBytes())) }.use {
            // The path is a remote URL, so the screen must fetch the picture. The server answers
            // any request with the PNG bytes.
            val remote = Intent(app, ShowPhotoActivity::class.java).putExtra("picUrl", "https://api.app-site.example/p.png")
            val shown = Robolectric.buildActivity(ShowPhotoActivity::class.java, remote).setup().get()
            // Polls for the default 10 seconds until the downloaded picture has been decoded.
            waitUntil { shown.getBitmap() != null }
        }
    }
}
