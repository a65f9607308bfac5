/*
 * Checks HomeActivity's bottom tabs and home tiles. The first test clicks each tab and requires
 * its fragment in empty_view with only its own label in the selected colour. The second answers
 * token and general OCR requests from a local server set up through network(), then follows the
 * album tile from PictureSelector's result through recognition to IdentifyResultActivity and
 * checks the request that was sent.
 */
package com.taldano.scan

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.taldano.scan.bean.GeneralResultBean
import com.taldano.scan.ui.activity.CameraActivity
import com.taldano.scan.ui.activity.IdentifyResultActivity
import com.taldano.scan.ui.activity.TextTranslateActivity
import com.taldano.scan.ui.fragment.FileLibraryFragment
import com.taldano.scan.ui.fragment.HomeFragment
import com.taldano.scan.ui.fragment.MineFragment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.Tunnel
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {

    /**
     * Work queued by setup is drained before a test touches the activity.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }

    /** Each tab view puts its fragment in empty_view and is the only label in the selected colour. */
    @Test
    fun tabsSwapFragmentAndLabelColour() {
        val home = home()
        // The home tab comes last, so it is reselected after the other tabs have replaced its
        // fragment.
        val tabs = listOf(
            Triple(R.id.conversation_btn_file, R.id.mTvFile, FileLibraryFragment::class.java),
            Triple(R.id.myself_btn_group, R.id.mtvMy, MineFragment::class.java),
            Triple(R.id.conversation_btn_group, R.id.mTvHome, HomeFragment::class.java),
        )
        for ((tab, label, fragment) in tabs) {
            home.findViewById<View>(tab).performClick()
            idle()
            assertEquals(fragment, home.supportFragmentManager.findFragmentById(R.id.empty_view)!!.javaClass)
            // Every label is checked on each round, so a label left selected from an earlier tab
            // would fail.
            for ((_, other, _) in tabs) {
                val colour = if (other == label) R.color.tab_text_selected_color else R.color.tab_text_normal_color
                assertEquals(home.getColor(colour), home.findViewById<TextView>(other).currentTextColor)
            }
        }
    }

    /** Camera tile, translate tile, and album tile through the picker's result to general recognition. */
    @Test
    fun homeTilesOpenCameraTranslateAndRecognisePickedPicture() {
        val sent = CopyOnWriteArrayList<RecordedRequest>()
        // Each request is recorded before it is answered by path; any path other than token or
        // general OCR gets a 404.
        network { r ->
            sent += r
            when {
                // The token answer carries an access token and an expiry in seconds.
                r.path!!.startsWith("/oauth/2.0/token") -> json("""{"access_token":"tok","expires_in":2592000}""")
                r.path!!.startsWith("/rest/2.0/ocr/v1/general") -> json("""{"words_result":[{"words":"第一行"},{"words":"第二行"}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }.use {
            val home = home()
            val shadow = shadowOf(home)
            home.findViewById<View>(R.id.tvCamera).performClick()
            val camera = shadow.nextStartedActivity
            assertEquals(CameraActivity::class.java.name, camera.component!!.className)
            assertEquals(1, camera.getIntExtra("type", 0))

            home.findViewById<View>(R.id.tvTranslate).performClick()
            val translate = shadow.nextStartedActivity
            assertEquals(TextTranslateActivity::class.java.name, translate.component!!.className)
            assertFalse(translate.hasExtra("content"))

            freshPicker()
            home.findViewById<View>(R.id.tvAlbum).performClick()
            val pick = shadow.nextStartedActivityForResult
            assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode)
            // Only the picker's package is checked, not which of its screens opens.
            assertTrue(pick.intent.component!!.className.startsWith("com.luck.picture.lib."))

            val picture = qrPicture("第一行\n第二行")
            // Only androidQToPath is set, so recognition has to read the picture from that field.
            val media = LocalMedia().apply { androidQToPath = picture.path }
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
            var result: android.content.Intent? = null
            // Recognition finishes only after the network round trips, so started intents are
            // polled, skipping any that repeat the picker, until another one appears.
            waitUntil { shadow.nextStartedActivity?.takeIf { it.component?.className != pick.intent.component?.className }?.also { result = it } != null }

            assertEquals(IdentifyResultActivity::class.java.name, result!!.component!!.className)
            assertEquals(1, result!!.getIntExtra("index", 0))
            assertEquals(picture.path, result!!.getStringExtra("path"))
            // The two lines of words_result from the OCR answer become the bean's list in order.
            assertEquals(listOf("第一行", "第二行"), (result!!.getSerializableExtra("bean") as GeneralResultBean).words_result)
            // single() also requires that exactly one general OCR request was made.
            val ocr = sent.single { it.path!!.startsWith("/rest/2.0/ocr/v1/general") }
            assertEquals("aip.baidubce.com", Tunnel.host(ocr))
            // The picture travels as an image field in the form body.
            assertTrue(ocr.body.readUtf8().contains("image="))
        }
    }
}
