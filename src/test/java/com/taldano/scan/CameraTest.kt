/*
 * Drives CameraActivity under Robolectric with native graphics. camera() grants the camera
 * permission, registers an image-capture handler and replays the intent that CameraActivity.start
 * built from a plain host activity. strip() and modeClick() read and tap the mode RecyclerView,
 * and pick() stands in for the album by feeding a PictureSelector result back to the camera
 * screen. Type 1 covers the full mode list, the flash toggle, the shutter and the handoff to
 * cropping; type 11 covers multi-page collection and the single-page flow into
 * ScanImageResultActivity.
 */
package com.taldano.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.hardware.Camera
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.taldano.scan.ui.activity.CameraActivity
import com.taldano.scan.ui.activity.CropImageActivity
import com.taldano.scan.ui.activity.moreimg.ScanImageResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {

    /** Builds CameraActivity with the intent CameraActivity.start sends, on a device with a camera app and permission. */
    private fun camera(type: Int): CameraActivity {
        // The permission and a ResolveInfo for ACTION_IMAGE_CAPTURE are both put on the shadows
        // before the activity is built, so they are already in place when its setup runs.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cam"; name = "Cam" } })
        // The host activity lets the real start() build the intent, so the component and extras
        // come from production code and are not written out in the test.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        CameraActivity.start(from, type)
        return Robolectric.buildActivity(CameraActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    /** The mode strip as shown, laid out wide enough for every item; "*" marks the selected one. */
    private fun strip(a: Activity): List<String> = a.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
        rv.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        // The exact 5000 by 300 measure and layout give the RecyclerView room to create a child
        // for every item; it only creates children for what fits, so a narrower size could drop
        // trailing modes such as the last of type 1's eleven labels.
        rv.layout(0, 0, 5000, 300)
        (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            // A label gets a trailing * only while its dot view is VISIBLE, so the starred entry
            // in each expected list is the selected mode.
            it.findViewById<TextView>(R.id.name).text.toString() + if (it.findViewById<View>(R.id.dot).visibility == View.VISIBLE) "*" else ""
        }
    }

    /** The album: a picked picture comes back through PictureSelector's result. */
    private fun pick(a: CameraActivity, path: String) {
        // PictureSelector drops a tap within 800 ms of the last one; its static clock survives between tests.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -10_000)
        // The album tap must start PictureSelector for a result with CHOOSE_REQUEST. The equality
        // with nextStartedActivity also pops that intent from the queue, so later reads see only
        // what the result handler starts and not the picker.
        a.findViewById<View>(R.id.photo_graph_photo).performClick()
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(PictureConfig.CHOOSE_REQUEST, asked.requestCode)
        assertEquals(asked.intent, shadowOf(a).nextStartedActivity)
        // Both path fields hold the same file, so the activity gets that picture whichever field
        // it reads.
        val media = LocalMedia().apply { this.path = path; androidQToPath = path }
        // The result is delivered against the recorded request, so it reaches the same code path
        // that a real picker return would; idle() then runs whatever that handler posts.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        idle()
    }

    /**
     * Taps the name view of the first laid-out child whose label matches exactly; first() throws
     * if no child currently shows that label.
     */
    private fun modeClick(a: Activity, name: String) {
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.name) }.first { it.text == name }.performClick()
    }

    /** Type 1 shows the full mode strip, toggles the flash, follows the shutter, and routes a picked picture to cropping. */
    @Test
    fun singleModeStripFlashShutterAndAlbumToCrop() {
        // The whole list is compared, so both the order and the preselected first mode are pinned.
        val cam = camera(1)
        assertEquals(listOf("拍图识字*", "表格", "身份证", "护照", "驾驶证", "银行卡", "营业执照", "票据识别", "手写文稿", "资料文件", "作业笔记"), strip(cam))
        // The tips panel is hidden for type 1 and shown for type 11 below.
        assertEquals(View.GONE, cam.findViewById<View>(R.id.llTips).visibility)

        val light = cam.findViewById<ImageView>(R.id.ivLight)
        // The private myCamera field is read by reflection so the flash state is checked on the
        // Camera parameters as well as on the icon.
        val camera = CameraActivity::class.java.getDeclaredField("myCamera").apply { isAccessible = true }.get(cam) as Camera
        // Each tap flips the state: the first goes to torch with ic_light_close, the second back
        // to off with ic_light_open.
        light.performClick()
        assertEquals(R.mipmap.ic_light_close, shadowOf(light.drawable).createdFromResId)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        light.performClick()
        assertEquals(R.mipmap.ic_light_open, shadowOf(light.drawable).createdFromResId)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)

        // Robolectric's camera hands back an empty picture: the shutter reaches takePicture and reports it.
        cam.findViewById<View>(R.id.photo_graph_take).performClick()
        // The following pick() asserts that its picker intent is the next started activity, which
        // also shows that the failed capture started nothing.
        assertEquals("文件获取失败", ShadowToast.getTextOfLatestToast())

        val pic = qrPicture("x").absolutePath
        pick(cam, pic)
        // The crop intent carries the picked path as a one-element list with type 1 unchanged, and
        // the camera finishes after handing off.
        val crop = shadowOf(cam).nextStartedActivity
        assertEquals(CropImageActivity::class.java.name, crop.component!!.className)
        assertEquals(arrayListOf(pic), crop.getStringArrayListExtra("imgPaths"))
        assertEquals(1, crop.getIntExtra("type", -1))
        assertTrue(cam.isFinishing)
    }

    /** Type 11: the two scan modes; 多张连拍 collects pages until ivNext, 单张拍照 goes on with one page at once. */
    @Test
    fun scanModesCollectPagesOrGoOnAtOnce() {
        // Type 11 offers only the two scan modes, and the tips panel starts visible until tvOk is
        // tapped.
        val cam = camera(11)
        assertEquals(listOf("多张连拍*", "单张拍照"), strip(cam))
        assertEquals(View.VISIBLE, cam.findViewById<View>(R.id.llTips).visibility)
        cam.findViewById<View>(R.id.tvOk).performClick()
        assertEquals(View.GONE, cam.findViewById<View>(R.id.llTips).visibility)

        // Tapping the already selected mode keeps collecting in place, as the following asserts
        // show.
        modeClick(cam, "多张连拍")
        val pages = listOf(qrPicture("1").absolutePath, qrPicture("2").absolutePath)
        pages.forEach { pick(cam, it) }
        // Two picks start nothing; they only raise the counter to 2 and reveal ivNext.
        assertNull(shadowOf(cam).nextStartedActivity)
        assertEquals("2", cam.findViewById<TextView>(R.id.tvImgNum).text.toString())
        val next = cam.findViewById<View>(R.id.ivNext)
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        val scan = shadowOf(cam).nextStartedActivity
        assertEquals(ScanImageResultActivity::class.java.name, scan.component!!.className)
        assertEquals(pages, scan.getStringArrayListExtra("imgPath"))
        // The result screen gets index 12 here and 13 in single mode, not the camera's own type
        // 11, with the pages in the order they were picked.
        assertEquals(12, scan.getIntExtra("index", -1))

        // A fresh activity keeps the two pages collected above out of the single-page case.
        val one = camera(11)
        modeClick(one, "单张拍照")
        // Switching modes starts nothing by itself; only the pick that follows does.
        assertNull(shadowOf(one).nextStartedActivity)
        val pic = qrPicture("3").absolutePath
        pick(one, pic)
        val at = shadowOf(one).nextStartedActivity
        assertEquals(ScanImageResultActivity::class.java.name, at.component!!.className)
        assertEquals(arrayListOf(pic), at.getStringArrayListExtra("imgPath"))
        assertEquals(13, at.getIntExtra("index", -1))
        assertTrue(one.isFinishing)
    }
}
