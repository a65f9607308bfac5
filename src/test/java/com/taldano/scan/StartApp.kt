package com.taldano.scan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandinServer
import java.io.File

/**
 * The start, not a test (surefire leaves it out): the launcher intent brings up AppImpl and the
 * launcher activity under Robolectric, with the stand-in server answering the app's hosts. The
 * first screen (and the dialog over it) goes to PNG files in target/start, and its texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        // use() stops the server once the screens are captured.
        StandinServer.start(18443).use {
            val app = RuntimeEnvironment.getApplication()
            // The launcher activity comes from the manifest's launch intent, not from a fixed
            // class.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(launch.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, launch).setup().get()
            // Runs posted work first, so a dialog shown at start is up before the capture.
            shadowOf(Looper.getMainLooper()).idle()
            println("== ${app.javaClass.name} started ${activity.javaClass.name}")
            show("home", activity.window.decorView)
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { show("dialog", it.window!!.decorView) }
        }
    }

    private fun show(name: String, root: View) {
        // The size comes from layout. 360x640dp at xxhdpi (3x) gives 1080x1920 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start/$name.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name: ${png.path}")
        texts(root).forEach { println("  $it") }
    }

    /**
     * A view that is not VISIBLE drops its whole subtree; blank texts are left out.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
