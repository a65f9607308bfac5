package com.taldano.scan

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.taldano.scan.bean.UserModel
import com.taldano.scan.constant.Constants
import com.taldano.scan.prefrences.PreferencesRepository
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.Tunnel
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

// Shared test plumbing: the main looper, the stand-in network, pictures that carry a QR code, a user.

val app: Application get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds: OkHttp answers arrive on their own threads first. */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    // A wall-clock deadline, since the answers come from real threads.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (done()) return
        // done() is checked before the deadline is, so a condition met at the last moment still
        // passes. Past the deadline this throws IllegalStateException.
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        // A short sleep, so the answer's thread can post before the next idle.
        Thread.sleep(10)
    }
}

/** Answers the app's https hosts with [reply], on the proxy that surefire's argLine names. */
fun network(reply: (RecordedRequest) -> MockResponse): MockWebServer =
    Tunnel.start(object : Dispatcher() {
        // Called on the server's threads, not the test thread.
        override fun dispatch(request: RecordedRequest) = reply(request)
    }, System.getProperty("https.proxyPort").toInt())

fun json(body: String, code: Int = 200): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body)

/** A PNG whose only content is a QR code carrying [text], as the OCR stand-in reads pictures. */
fun qrPicture(text: String, file: File = File(app.cacheDir, "qr${System.nanoTime()}.png")): File {
    // UTF-8 carries non-ASCII text; a margin of 2 modules keeps a quiet zone around the code.
    val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 2)
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, hints)
    val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
    // A set module is drawn black and the rest white.
    for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
    file.parentFile?.mkdirs()
    ImageIO.write(img, "png", file)
    return file
}

/** Stores a user and token the way LoginActivity does after a login. */
fun login(user: UserModel = UserModel(id = "1", nickname = "张三"), token: String = "t1") {
    // The user is stored as Gson JSON under the same key as the token below.
    PreferencesRepository.getDefaultInstance().setString(Constants.PREFERENCE_USER_DATA, Gson().toJson(user))
    PreferencesRepository.getDefaultInstance().setString(Constants.PREFERENCE_USER_TOKEN, token)
}

/**
 * Started intents from the application's shadow; null if nothing was started.
 */
fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity
