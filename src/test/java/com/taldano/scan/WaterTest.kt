/*
 * Robolectric tests for saving watermark pictures and videos. A mock server built with `network`
 * records every request in `seen`. It answers user-info calls with a JSON envelope around a user
 * string that the test can change between screen openings. Any other path gets a body that names
 * that path, so each saved file can be matched to its URL. The tests open the detail screens and
 * check the screen that is launched, the files written under CenterMaterial, the MediaStore
 * inserts recorded by the shadow content resolver, and the art-count call sent after a save.
 */
package com.taldano.scan

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import com.luck.picture.lib.tools.ToastUtils
import com.taldano.scan.bean.UserModel
import com.taldano.scan.login.LoginActivity
import com.taldano.scan.prefrences.PreferencesRepository
import com.taldano.scan.vip.VipActivity
import com.taldano.scan.water.WaterImageDetailActivity
import com.taldano.scan.water.WaterVideoDetailActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class WaterTest {

    /**
     * A copy-on-write list, because the server thread appends to it while the test thread reads it
     * through paths().
     */
    private val seen = CopyOnWriteArrayList<RecordedRequest>()

    /** ToastUtils drops a toast within 1.5 s of the last one, a static that outlives a test. */
    @Before
    fun toastsAgain() = ToastUtils::class.java.getDeclaredField("lastToastTime").run { isAccessible = true; setLong(null, Long.MIN_VALUE / 2) }

    /** The sign-in service answers with [user] (JSON); anything else under /art or /v is a file carrying its own path. */
    private fun server(user: () -> String) = network {
        seen += it
        when {
            // A string starting with "<" is served raw, to act as an HTML error page. Any other
            // string is wrapped as data in a statusCode 200, status "0" envelope.
            it.path!!.startsWith("/app/user/") -> json(user().let { u -> if (u.startsWith("<")) u else """{"statusCode":200,"status":"0","data":$u}""" })
            else -> MockResponse().setBody(Buffer().writeUtf8("bytes of ${it.path}"))
        }
    }

    private fun paths() = seen.map { it.path }
    private val saveDir get() = AppImpl.getExternalFilesDirEx(app, "CenterMaterial")
    /**
     * The shadow records every insert into the content resolver, in order, with its URI and
     * values.
     */
    private fun album() = shadowOf(app.contentResolver).insertStatements

    /** Pictures: save asks for login, then by the refreshed user: no art count -> VIP, art count -> album. */
    @Test
    fun imageSaveGoesByUserAndFillsTheAlbum() {
        // The server lambda reads this var on each request, so reassigning it changes the answer
        // to the next user-info call.
        var user = """{"id":"1","isVip":false,"artCount":0}"""
        server { user }.use {
            val urls = arrayListOf("https://api.app-site.example/art/a.png", "https://api.app-site.example/art/b.png")
            val intent = Intent(app, WaterImageDetailActivity::class.java).putExtra("imgs", urls).putExtra("title", "水印")
            // Each call builds a new screen from a copy of the intent, and the user is refreshed
            // on each opening.
            fun open() = Robolectric.buildActivity(WaterImageDetailActivity::class.java, Intent(intent)).setup().get()

            // With the stored preferences cleared there is no logged-in user. Save then leads to
            // login without sending any request, as the empty `seen` shows.
            PreferencesRepository.getDefaultInstance().clear()
            var screen = open()
            screen.findViewById<View>(R.id.tvSave).performClick()
            assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
            assertTrue(seen.isEmpty())

            login(UserModel(id = "1", artCount = 5), token = "tw")
            // a gateway's error page leaves the stored user as it was
            user = "<html>502 Bad Gateway</html>"
            screen = open()
            waitUntil { "/app/user/getUserInfo" in paths() }
            // The sleep and idle let any handling of the error page finish before the check that
            // the stored count is still 5.
            Thread.sleep(200)
            idle()
            assertEquals(5, AppImpl.loginData!!.artCount)
            user = """{"id":"1","isVip":false,"artCount":0}"""
            screen = open()
            // An artCount of 0 replaces the stored user, and save then opens the VIP screen.
            waitUntil { AppImpl.loginData!!.artCount == 0 }
            screen.findViewById<View>(R.id.tvSave).performClick()
            assertEquals(VipActivity::class.java.name, nextStarted()!!.component!!.className)

            user = """{"id":"1","isVip":false,"artCount":2}"""
            screen = open()
            waitUntil { AppImpl.loginData!!.artCount == 2 }
            screen.findViewById<View>(R.id.tvSave).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "图片已保存到相册" }
            // With artCount 2 both pictures are downloaded and written under their URL file names.
            assertEquals("bytes of /art/a.png", File(saveDir, "a.png").readText())
            assertEquals("bytes of /art/b.png", File(saveDir, "b.png").readText())
            // The album rows follow URL order, and every row goes to the external images
            // collection.
            assertEquals(listOf("a.png", "b.png"), album().map { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) })
            assertTrue(album().all { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
            waitUntil { "/app/user/subUserArtCount" in paths() }
            // Saving two pictures makes exactly one art-count call.
            assertEquals(1, paths().count { it == "/app/user/subUserArtCount" })
            // Every /app/ request carries the login token, unchanged, as its Authorization header.
            assertTrue(seen.filter { it.path!!.startsWith("/app/") }.all { it.getHeader("Authorization") == "tw" })
        }
    }

    /** Video: a VIP saves the video (query cut off the URL) to the album. */
    @Test
    fun videoSaveForVipFillsTheAlbum() {
        // The server reports VIP while the stored user is not, so AppImpl.isVip turning true shows
        // the user was refreshed on opening.
        server { """{"id":"1","isVip":true,"artCount":0}""" }.use {
            login(UserModel(id = "1", isVip = false, artCount = 0), token = "tv")
            val intent = Intent(app, WaterVideoDetailActivity::class.java)
                .putExtra("imgUrl", "https://api.app-site.example/v/clip.mp4?t=1").putExtra("title", "视频")
            val screen = Robolectric.buildActivity(WaterVideoDetailActivity::class.java, intent).setup().get()
            // the video cannot be loaded here: its error closes the preparing overlay
            val content = screen.findViewById<ViewGroup>(android.R.id.content)
            // Two children: the screen's layout plus the preparing overlay.
            assertEquals(2, content.childCount)
            // Error code 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN. Raising it closes the overlay and
            // leaves one child.
            shadowOf(screen.findViewById<VideoView>(R.id.video)).onErrorListener.onError(null, 1, 0)
            assertEquals(1, content.childCount)
            waitUntil { AppImpl.isVip }
            screen.findViewById<View>(R.id.tvSave).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "视频已保存到相册" }
            // RecordedRequest.path includes any query, so finding exactly "/v/clip.mp4" shows the
            // download was requested without "?t=1". The file is saved as clip.mp4.
            assertTrue("/v/clip.mp4" in paths())
            assertEquals("bytes of /v/clip.mp4", File(saveDir, "clip.mp4").readText())
            // single() also asserts that exactly one insert was made, into the external video
            // collection.
            val row = album().single()
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.uri)
            assertEquals("clip.mp4", row.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
            waitUntil { "/app/user/subUserArtCount" in paths() }
        }
    }
}
