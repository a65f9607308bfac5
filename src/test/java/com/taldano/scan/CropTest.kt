/*
 * Exercises the confirm button of CropImageActivity, opened through the intent
 * CropImageActivity.start builds. For a recognition type the crop is written into the app's
 * identify folder and handed to IdentifyResultActivity. For types 15 and 16 it is stored instead
 * as a database row with empty words and a formatted timestamp, and StrConstant.IS_IDENTIFY is
 * set. An unreadable source shows an error toast and leaves both the screen and the database as
 * they were.
 */
package com.taldano.scan

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import com.taldano.scan.api.DBApi
import com.taldano.scan.constant.StrConstant
import com.taldano.scan.ui.activity.CropImageActivity
import com.taldano.scan.ui.activity.IdentifyResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropTest {

    /** CropImageActivity built with the intent CropImageActivity.start sends. */
    private fun crop(path: String, type: Int): CropImageActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        CropImageActivity.start(from, arrayListOf(path), type)
        return Robolectric.buildActivity(CropImageActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    /** 确定 writes the cropped picture to a new file and opens recognition of that file in the same mode. */
    @Test
    fun confirmWritesTheCropAndOpensRecognition() {
        val pic = qrPicture("x")
        // Type 4 is passed through unchanged to the recognition screen as its index.
        val a = crop(pic.absolutePath, 4)
        a.findViewById<View>(R.id.btnOk).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(IdentifyResultActivity::class.java.name, next.component!!.className)
        assertEquals(4, next.getIntExtra("index", -1))
        // The flag is false for a freshly cropped picture, unlike the true a reopened library
        // record carries.
        assertFalse(next.getBooleanExtra("isLocalData", true))
        // The output is a new file in the folder AppImpl.getExternalFilesDirEx returns for
        // identify, not the source picture.
        val out = File(next.getStringExtra("path")!!)
        assertEquals(AppImpl.getExternalFilesDirEx(app, "identify"), out.parentFile)
        val written = BitmapFactory.decodeFile(out.path)
        // With the crop left untouched, a qrPicture source comes out at 240 by 240 pixels, the
        // same width the saved records are checked for below.
        assertEquals(listOf(240, 240), listOf(written.width, written.height))
        assertTrue(a.isFinishing)
    }

    /** Documents (15) and notes (16) are saved as records and the screen returns; an unreadable picture saves nothing. */
    @Test
    fun documentsAndNotesBecomeRecords() {
        // The flag is cleared first so the assertTrue at the end proves that saving set it.
        StrConstant.IS_IDENTIFY = false
        for (type in listOf(15, 16)) {
            val a = crop(qrPicture("x").absolutePath, type)
            a.findViewById<View>(R.id.btnOk).performClick()
            // No screen is started for these types; the record is saved and the activity finishes
            // with a toast.
            assertNull(shadowOf(a).nextStartedActivity)
            assertTrue(a.isFinishing)
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        }
        val rows = DBApi.selectAll(app)
        // One row per type, and each row's imgPath decodes to the cropped picture.
        assertEquals(setOf(15, 16), rows.map { it.type }.toSet())
        for (row in rows) {
            assertEquals(240, BitmapFactory.decodeFile(row.imgPath).width)
            assertEquals("", row.words)
            // createTime has the form yyyy-MM-dd HH:mm:ss, for example 2024-03-01 08:00:00.
            assertTrue(row.createTime.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        }
        assertTrue(StrConstant.IS_IDENTIFY)

        // This cache file is never created, so loading the picture fails.
        val none = crop(File(app.cacheDir, "missing.png").path, 1)
        none.findViewById<View>(R.id.btnOk).performClick()
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(none).nextStartedActivity)
        assertFalse(none.isFinishing)
        // Still two rows, so the failed attempt inserted nothing.
        assertEquals(2, DBApi.selectAll(app).size)
    }
}
