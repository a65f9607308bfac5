/*
 * Robolectric tests for the text-translation screen and for the helpers that index and order its
 * language list. The first test answers translation calls through `network`. That handler splits
 * each form-encoded request, records the ones sent to the Baidu host, and replies with "to:q" as
 * the translation, so each answer on screen shows which target language and text produced it. The
 * test then drives the screen through the first request, a language picked from the popup,
 * copying, an answer that arrives late, and clearing. The second test checks FillData's index
 * letters and PinyinComparator's order, including ties.
 */
package com.taldano.scan

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.taldano.scan.sort.FillData
import com.taldano.scan.sort.PinyinComparator
import com.taldano.scan.sort.SortModel
import com.taldano.scan.ui.activity.TextTranslateActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.Tunnel
import java.math.BigInteger
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TranslateTest {

    /**
     * BigInteger(1, digest) reads the digest as a positive number, and %032x pads it back to 32
     * lowercase hex digits, so a digest that starts with a zero byte still gives a leading "00"
     * rather than a shorter string.
     */
    private fun md5(s: String) = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())))

    /** The text is sent signed, the answer shows; a language picked in the list goes into the next request; copy; clear. */
    @Test
    fun translatesPicksLanguageCopiesAndClears() {
        // The server thread adds to this queue and the test thread blocks in poll, at most 5 s,
        // until the next Baidu request arrives. Each recorded form also gets a "url" entry of host
        // plus path.
        val sent = LinkedBlockingQueue<Map<String, String>>()
        // Holds back the answer for "慢" until the test counts down, so that answer comes after the
        // one for the text typed next.
        val late = CountDownLatch(1)
        network { r ->
            val form = r.body.readUtf8().split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            if (Tunnel.host(r) == "fanyi-api.baidu.com") sent.add(form + ("url" to Tunnel.host(r) + r.path))
            // The wait is capped at 5 s, so a run that never counts down still gets an answer.
            if (form["q"] == "慢") late.await(5, TimeUnit.SECONDS)
            // A request without text gets error 54000. Any other request gets its own text
            // prefixed by the target, e.g. to=en, q=你好世界 gives "en:你好世界".
            if (form["q"].isNullOrEmpty()) json("""{"error_code":"54000"}""")
            else json("""{"from":"zh","to":"${form["to"]}","trans_result":[{"src":"${form["q"]}","dst":"${form["to"]}:${form["q"]}"}]}""")
        }.use {
            // The launch starts from a plain activity so the intent that startActivity builds can
            // be taken back with nextStarted and used to build the real screen.
            TextTranslateActivity.startActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), "你好\n世界")
            val screen = Robolectric.buildActivity(TextTranslateActivity::class.java, nextStarted()).setup().get()
            val result = screen.findViewById<TextView>(R.id.edtTranslateResult)
            val first = sent.poll(5, TimeUnit.SECONDS)!!
            // The text is sent as "你好世界", without the line break, while the copy at the source
            // button still gives "你好\n世界". The first request goes from auto to en.
            assertEquals(listOf("fanyi-api.baidu.com/api/trans/vip/translate", "你好世界", "auto", "en", AppImpl.BAIDU_QPP_ID),
                listOf(first["url"], first["q"], first["from"], first["to"], first["appid"]))
            // The sign is the MD5 of app id, text, salt and key joined in that order, using the
            // salt read back from the same request.
            assertEquals(md5(AppImpl.BAIDU_QPP_ID + "你好世界" + first["salt"] + AppImpl.BAIDU_QPP_SIGN), first["sign"])
            // The answer is handled off the main thread, so the test waits for the field to change
            // instead of checking at once.
            waitUntil { result.text.toString() == "en:你好世界" }

            screen.findViewById<View>(R.id.llMubiao).performClick()
            val list = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.ryPop)
            // Lets the RecyclerView lay out its rows; before that it has no children to read.
            idle()
            val rows = (0 until list.childCount).map { list.getChildAt(it) }
            // A row's letter counts only when visible, so a hidden header reads as "" and the
            // pairs show that only the first row of each letter group carries it.
            fun TextView.shown() = if (visibility == View.VISIBLE) text.toString() else ""
            assertEquals(listOf("A" to "阿拉伯语", "" to "爱沙尼亚语", "B" to "波兰语", "" to "保加利亚语", "D" to "德语"),
                rows.take(5).map { it.findViewById<TextView>(R.id.tvLetter).shown() to it.findViewById<TextView>(R.id.tvName).text.toString() })
            // The adapter holds 29 languages, although only the rows laid out so far are children
            // of the list.
            assertEquals(29, list.adapter!!.itemCount)
            // Row 4 is 德语. Picking it changes the label and at once sends a new request with
            // to=de.
            rows[4].performClick()
            assertEquals("德语", screen.findViewById<TextView>(R.id.tvSelectLan).text.toString())
            assertEquals("de", sent.poll(5, TimeUnit.SECONDS)!!["to"])
            waitUntil { result.text.toString() == "de:你好世界" }

            val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            screen.findViewById<View>(R.id.ll_copy_yuan).performClick()
            assertEquals("你好\n世界", clipboard.text.toString())
            screen.findViewById<View>(R.id.ll_yiwen).performClick()
            assertEquals("de:你好世界", clipboard.text.toString())
            assertEquals("复制成功!", ShadowToast.getTextOfLatestToast())

            // the answer for text typed before comes after the answer for the text now: it is dropped
            val source = screen.findViewById<EditText>(R.id.edtYuanWen)
            source.setText("慢")
            source.setText("快")
            waitUntil { result.text.toString() == "en:快" }
            late.countDown()
            // The log shows the late "慢" answer was received. The sleep and idle then give any
            // update it posted a chance to run before the check that the field still shows "en:快".
            waitUntil { ShadowLog.getLogsForTag("fan翻译").any { it.msg.contains("en:慢") } }
            Thread.sleep(200)
            idle()
            assertEquals("en:快", result.text.toString())

            // Clearing empties both fields, so copying the result afterwards shows the
            // empty-result toast instead of copying.
            screen.findViewById<View>(R.id.ivDelete).performClick()
            assertEquals("", screen.findViewById<TextView>(R.id.edtYuanWen).text.toString())
            assertEquals("", result.text.toString())
            screen.findViewById<View>(R.id.ll_yiwen).performClick()
            assertEquals("译文内容为空!", ShadowToast.getTextOfLatestToast())
        }
    }

    /** FillData's letters (pinyin initial, Latin letter, else "#") and PinyinComparator's order ("@" first, "#" last). */
    @Test
    fun lettersAndOrder() {
        // read from JSON, as TextTranslateActivity reads language.json
        fun read(vararg languages: String): List<SortModel> =
            Gson().fromJson(Gson().toJson(languages.map { mapOf("language" to it) }), object : TypeToken<List<SortModel>>() {}.type)
        // 日语 gives R and 阿拉伯语 gives A from pinyin, english gives its uppercased first letter E,
        // and both "123" and "" give "#".
        val models = FillData.filledData(read("日语", "english", "123", "阿拉伯语", "", "俄语"))
        assertEquals(listOf("R", "E", "#", "A", "#", "E"), models.map { it.letters })
        val c = PinyinComparator()
        fun m(l: String) = SortModel().apply { letters = l }
        // signum reduces each result to -1, 0 or 1: A sorts before "#", "@" sorts before A, and
        // "#" against "#" is a tie.
        assertEquals(listOf(-1, 1, -1, 1, 0), listOf(m("A") to m("#"), m("#") to m("A"), m("@") to m("A"), m("A") to m("@"), m("#") to m("#"))
            .map { Integer.signum(c.compare(it.first, it.second)) })
        // 热门 is given "@" so that it heads the list. sortedWith is stable, so ties keep input
        // order: english before 俄语 under E, and "123" before "" under "#".
        val sorted = (models + read("热门").map { it.apply { letters = "@" } }).sortedWith(PinyinComparator())
        assertEquals(listOf("热门", "阿拉伯语", "english", "俄语", "日语", "123", ""), sorted.map { it.language })
    }
}
