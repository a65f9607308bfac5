/*
 * Checks the multi-select on FileListActivity. tv_right checks every row and switches its label
 * between 全选 and 反选, tapping rows checks them one at a time, and viewDelete removes the checked
 * rows from both the list and the database. Every read goes through rows(), which drains queued
 * work first, so assertions see the list after any reload.
 */
package com.taldano.scan

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taldano.scan.api.DBApi
import com.taldano.scan.entity.db.IdentifyLibInfo
import com.taldano.scan.ui.activity.FileListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FileListTest {

    /** Select all / clear, delete the picked rows from list and database, no stale selection after. */
    @Test
    fun selectsAndDeletesRows() {
        // The dates sort as text from 2024-01-01 to 2024-01-03, so 文件3 is the newest and listed
        // first.
        for (i in 1..3) DBApi.insert(app, IdentifyLibInfo().apply { type = 1; words = "文件$i"; createTime = "2024-01-0$i"; imgPath = "" })
        val screen = Robolectric.buildActivity(FileListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val right = screen.findViewById<TextView>(R.id.tv_right)
        val delete = screen.findViewById<View>(R.id.viewDelete)
        fun rows(): List<View> { idle(); return (0 until list.childCount).map { list.getChildAt(it) } }
        fun words() = rows().map { it.findViewById<TextView>(R.id.tv_lb).text.toString() }
        // A row counts as checked when its check icon was created from ic_file_selected.
        fun checked() = rows().map { shadowOf(it.findViewById<ImageView>(R.id.ivCheck).drawable).createdFromResId == R.mipmap.ic_file_selected }
        assertEquals(listOf("文件3", "文件2", "文件1"), words())

        right.performClick()
        assertEquals("反选", right.text.toString())
        assertEquals(listOf(true, true, true), checked())
        right.performClick()
        assertEquals("全选", right.text.toString())
        assertEquals(listOf(false, false, false), checked())

        // Deleting with nothing checked only shows the prompt.
        delete.performClick()
        assertEquals("请选择需要删除的文件", ShadowToast.getTextOfLatestToast())
        // Rows 0 and 2 are 文件3 and 文件1, so only 文件2 should survive.
        rows()[0].performClick()
        rows()[2].performClick()
        assertEquals(listOf(true, false, true), checked())
        delete.performClick()
        assertEquals(listOf("文件2"), words())
        assertEquals(listOf("文件2"), DBApi.selectAll(app).map { it.words })
        // The remaining row shows unchecked, so no selection carries over to the reloaded list.
        assertEquals(listOf(false), checked())

        // The toast record is reset so that the assert below sees a new toast and not the earlier
        // one.
        ShadowToast.reset()
        delete.performClick()
        assertEquals("请选择需要删除的文件", ShadowToast.getTextOfLatestToast())
        assertEquals(1, DBApi.selectAll(app).size)
    }
}
