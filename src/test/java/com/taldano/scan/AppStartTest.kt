/*
 * Checks a cold start through the launcher. The launch intent must resolve to HomeActivity, and
 * building it must leave an empty record database on disk with the home tab selected. The
 * first-run dialog must fill the window height and record its dismissal in shared preferences, so
 * a second HomeActivity built from the same intent shows no dialog.
 */
package com.taldano.scan

import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.taldano.scan.api.DBApi
import com.taldano.scan.ui.fragment.HomeFragment
import com.taldano.scan.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /** The launcher intent brings up AppImpl, the database and the home tab; the privacy notice shows once. */
    @Test
    fun launcherStartsHomeWithPrivacyNoticeOnce() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        // Work queued during setup is drained before the database and fragment are read.
        idle()
        assertTrue(app is AppImpl)
        assertTrue(DBApi.selectAll(app).isEmpty())
        assertTrue(app.getDatabasePath("identifys.db").exists())
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.empty_view) is HomeFragment)
        assertEquals(home.getColor(R.color.tab_text_selected_color), home.findViewById<TextView>(R.id.mTvHome).currentTextColor)

        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, home.window.attributes.height)
        notice.findViewById<Button>(R.id.btn_cancel).performClick()
        assertFalse(notice.isShowing)
        // This true value under the app's own key is what keeps the notice from showing on the
        // next start, which is checked below.
        assertEquals(true, SharedPreferencesUtil.get(app, "is_agina", false))

        // Clearing ShadowDialog's record means getLatestDialog returns null unless the second
        // activity opens a new dialog.
        ShadowDialog.reset()
        Robolectric.buildActivity(HomeActivity::class.java, launch).setup()
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
