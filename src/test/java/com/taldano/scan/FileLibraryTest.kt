/*
 * Covers the file library tab. Rows inserted through DBApi are shown newest first, open by type
 * through the adapter or IdentifyManager.itemToNext, are edited back into the same record, and are
 * deleted after a confirmation alert. record() inserts and returns an IdentifyLibInfo,
 * libraryTab() switches a fresh HomeActivity to the file tab, and rows() drains queued work before
 * reading the RecyclerView's laid-out children. The last test parses each stored words string back
 * into the bean its result screen expects.
 */
package com.taldano.scan

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taldano.scan.api.DBApi
import com.taldano.scan.bean.BankCardResultBean
import com.taldano.scan.bean.GeneralResultBean
import com.taldano.scan.bean.IDCardResultBackBean
import com.taldano.scan.bean.IDCardResultBean
import com.taldano.scan.bean.OcrResponseResultBean
import com.taldano.scan.bean.PassportResultBean
import com.taldano.scan.entity.db.IdentifyLibInfo
import com.taldano.scan.manager.IdentifyManager
import com.taldano.scan.ui.activity.CropImageActivity
import com.taldano.scan.ui.activity.IdentifyResultActivity
import com.taldano.scan.ui.activity.PDFActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileLibraryTest {

    /**
     * The default path embeds the type, so type 1 gives /sdcard/p1.jpg, which the reopen and crop
     * asserts rely on. The inserted object itself is returned, and the later id comparisons rely
     * on insert filling in its id.
     */
    private fun record(type: Int, words: String?, time: String, path: String = "/sdcard/p$type.jpg") =
        IdentifyLibInfo().apply { this.type = type; this.words = words; createTime = time; imgPath = path }
            .also { DBApi.insert(app, it) }

    /** The library tab of a fresh HomeActivity, and its rows as laid out on screen. */
    private fun libraryTab(): View {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // tabClick is called directly with the file tab's view, and idle() lets the fragment
        // transaction finish before its view is read.
        home.tabClick(home.findViewById(R.id.conversation_btn_file))
        idle()
        return home.supportFragmentManager.findFragmentById(R.id.empty_view)!!.requireView()
    }

    private fun rows(tab: View): List<View> {
        // Draining first makes a reload after an edit or delete visible before the children are
        // read.
        idle()
        val list = tab.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The row's delete icon only opens an alert with this message; nothing is removed until its
     * positive button is tapped.
     */
    private fun confirmDelete(row: View) {
        row.findViewById<View>(R.id.iv_delete).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确定删除该数据吗？", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Rows newest first; a reopened record is edited and saved into the same row; delete asks, then removes. */
    @Test
    fun libraryListsReopensUpdatesAndDeletes() {
        val old = record(1, "第一行\n第二行", "2024-01-01 08:00:00")
        val newer = record(3, "银行卡号:6222", "2024-03-01 08:00:00")
        val tab = libraryTab()
        // Rows are ordered by createTime, newest first, whatever the insert order.
        assertEquals(listOf("2024-03-01 08:00:00", "2024-01-01 08:00:00"), rows(tab).map { it.text(R.id.tv_time) })
        // The row label is the stored words, newlines kept, followed by a trailing ;.
        assertEquals("第一行\n第二行;", rows(tab)[1].text(R.id.tv_lb))

        // Index 1 is the older type 1 record, which opens as general recognition.
        rows(tab)[1].performClick()
        val open = nextStarted()!!
        assertEquals(IdentifyResultActivity::class.java.name, open.component!!.className)
        assertEquals(true, open.getBooleanExtra("isLocalData", false))
        assertEquals(1, open.getIntExtra("index", 0))
        assertEquals("/sdcard/p1.jpg", open.getStringExtra("path"))
        // The bean is rebuilt by splitting the words on newlines, so two lines give a two-element
        // GeneralResultBean that compares by value.
        assertEquals(GeneralResultBean(listOf("第一行", "第二行")), open.getSerializableExtra("bean"))
        val result = Robolectric.buildActivity(IdentifyResultActivity::class.java, open).setup().get()
        val text = result.findViewById<EditText>(R.id.et_txt)
        // The editor shows each line followed by a newline, so two lines end in \n.
        assertEquals("第一行\n第二行\n", text.text.toString())
        text.setText("改过的文字")
        result.findViewById<View>(R.id.tv_right).performClick()
        // Saving through tv_right rewrites the old record in place: both ids remain, and only the
        // reopened row has new words.
        assertEquals(setOf(newer.id to "银行卡号:6222", old.id to "改过的文字"), DBApi.selectAll(app).map { it.id to it.words }.toSet())

        // After the reload, index 0 is still the newer record, so the edited one is left.
        confirmDelete(rows(tab)[0])
        assertEquals(listOf("改过的文字;"), rows(tab).map { it.text(R.id.tv_lb) })
        assertEquals(listOf(old.id), DBApi.selectAll(app).map { it.id })
        confirmDelete(rows(tab)[0])
        idle()
        // Once the last row is gone, the empty view replaces the list.
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.view_nodata).visibility)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.recyclerView).visibility)
        assertEquals(0, DBApi.selectAll(app).size)
    }

    /** FileLibraryAdapter's ifs by type, with StrConstant.typeText as the row's status label. */
    @Test
    fun rowsOpenByType() {
        // The sheet is real and lives in filesDir, so the FileProvider can build a files/ URI for
        // it.
        val excel = File(app.filesDir, "sheet.xlsx").apply { writeText("x") }
        record(11, "pdf", "2024-01-04 00:00:00", "/sdcard/a.pdf")
        record(15, "资料", "2024-01-03 00:00:00")
        record(16, "作业", "2024-01-02 00:00:00")
        record(17, null, "2024-01-01 00:00:00", excel.path) // a record with no words is still listed
        val rows = rows(libraryTab())
        // Only types 15 and 16 show a status label, taken from StrConstant.typeText.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.tvStatus).visibility })
        assertEquals("资料文件", rows[1].text(R.id.tvStatus))
        assertEquals("作业笔记", rows[2].text(R.id.tvStatus))

        // The PDF row opens PDFActivity with its path, and the assertNull that follows shows
        // exactly one activity started.
        rows[0].performClick()
        val pdf = nextStarted()!!
        assertEquals(PDFActivity::class.java.name, pdf.component!!.className)
        assertEquals("/sdcard/a.pdf", pdf.getStringExtra("path"))
        assertNull(nextStarted())
        // Creation dates put the rows in type order 11, 15, 16, 17, so indexes 1 and 2 are the
        // document and note rows, which go back to cropping with their type.
        for ((i, type) in listOf(1 to 15, 2 to 16)) {
            rows[i].performClick()
            val crop = nextStarted()!!
            assertEquals(CropImageActivity::class.java.name, crop.component!!.className)
            assertEquals(arrayListOf("/sdcard/p$type.jpg"), crop.getStringArrayListExtra("imgPaths"))
            assertEquals(type, crop.getIntExtra("type", 0))
            assertNull(nextStarted())
        }
        // An unknown type with a file path opens through a view intent on the provider's content
        // URI with read permission granted.
        rows[3].performClick()
        val view = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content://com.taldano.scan.fileprovider/files/sheet.xlsx", view.data.toString())
        // Only the read-grant bit is compared, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertNull(nextStarted())
    }

    /** IdentifyManager.itemToNext: the bean each stored type is rebuilt into, with the record's id. */
    @Test
    fun itemToNextRebuildsEachType() {
        // A plain activity is enough as the host, since only the intent itemToNext starts is
        // checked.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun open(type: Int, words: String): Intent {
            // Each record's id is 40 plus its type, for example type 3 gives 43, so an intent's id
            // shows which record produced it.
            val info = IdentifyLibInfo().apply { id = 40L + type; this.type = type; this.words = words; imgPath = "/p" }
            IdentifyManager.itemToNext(activity, info)
            val intent = nextStarted()!!
            // Every rebuilt intent carries index set to the type, the record id, isLocalData true
            // and the record's path.
            assertEquals(listOf(type, 40L + type, true, "/p"), listOf(intent.getIntExtra("index", 0),
                intent.getLongExtra("id", 0), intent.getBooleanExtra("isLocalData", false), intent.getStringExtra("path")))
            return intent
        }
        // Business licence (and driving licence, below) keep whole lines.
        val licence = open(2, "单位名称:甲公司\n法人:张三\n公司类型:有限\n注册资本:100万").getSerializableExtra("bean") as OcrResponseResultBean.WordResult
        // Fields are picked by the label at the start of each line, whatever the line order, and
        // the whole labelled line is stored.
        assertEquals(listOf("注册资本:100万", "单位名称:甲公司", "法人:张三", "公司类型:有限"),
            listOf(licence.result_money, licence.result_name, licence.result_person, licence.result_type))
        // Bank lines are split at ":" and assigned by label, so the card number comes first even
        // though it is the second line.
        assertEquals(BankCardResultBean("6222", "工商银行", "借记卡"),
            open(3, "名称:工商银行\n银行卡号:6222\n类型:借记卡").getSerializableExtra("bean"))
        // The front ID-card bean takes values by label in its own argument order, with two leading
        // zeros and the fixed side "front".
        assertEquals(IDCardResultBean(0, 0, "北京", "1101", "1990", "张三", "男", "汉", "front"),
            open(4, "姓名:张三\n性别:男\n民族:汉\n出生年月:1990\n地址:北京\n身份证号码:1101").getSerializableExtra("bean"))
        // The back bean gets the fixed values "back" and "normal", an empty second field, and the
        // dates and authority by label.
        assertEquals(IDCardResultBackBean("back", "", "normal", "2020", "2030", "公安局"),
            open(5, "签发机关:公安局\n有效期:2020\n失效期:2030").getSerializableExtra("bean"))
        // Passport lines split on the full-width "："; a line without one keeps its label.
        val passport = open(9, "姓名：张三\n护照号码：E123\n性别 男\n护照签发地点：北京\n出生地点：上海").getSerializableExtra("bean") as PassportResultBean.WordResult
        // No nationality line was stored, so guoji stays null.
        assertEquals(listOf("张三", "E123", "性别 男", "北京", "上海", null), listOf(passport.name?.words,
            passport.huzhaohaoma?.words, passport.sex?.words, passport.qianfadi?.words, passport.chushengdidian?.words, passport.guoji))
        val driving = open(10, "姓名:李四\n证号:C1\n有效期限:6年").getSerializableExtra("bean") as OcrResponseResultBean.WordResultJiaShiZheng
        // Only three lines are stored, so the fourth field, result_code, is empty while the others
        // keep whole labelled lines.
        assertEquals(listOf("姓名:李四", "证号:C1", "有效期限:6年", ""),
            listOf(driving.result_money, driving.result_person, driving.result_type, driving.result_code))
        // Handwriting, type 14, is rebuilt like general text, one list element per line.
        assertEquals(GeneralResultBean(listOf("手写", "两行")), open(14, "手写\n两行").getSerializableExtra("bean"))
        // A type with no branch (PDF 11, opened by the adapter itself) starts nothing.
        IdentifyManager.itemToNext(activity, IdentifyLibInfo().apply { type = 11; words = ""; imgPath = "/a.pdf" })
        assertNull(nextStarted())
    }
}
