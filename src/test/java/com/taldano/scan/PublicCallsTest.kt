/*
 * Checks public building blocks directly: the picture-translation call, BaseNewActivity's start-up
 * order and picture picking, CommonAdapter with one or several layouts, PreferencesRepository, the
 * JSON-driven rules in VersionModel and ADVBean, and both image loaders. BaseNewProbeActivity and
 * WordAdapter are minimal subclasses that record or bind just enough to observe the base classes.
 * `laidOut` measures a RecyclerView at a fixed size so its rows exist as child views. Network
 * tests answer through a local mock server, and asynchronous results are waited for by polling.
 */
package com.taldano.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.translate.ocr.entity.OcrContent
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.taldano.scan.base.BaseNewActivity
import com.taldano.scan.bean.ADVBean
import com.taldano.scan.bean.VersionModel
import com.taldano.scan.manager.GlideImageLoader
import com.taldano.scan.manager.IdentifyManager
import com.taldano.scan.manager.ImageListener
import com.taldano.scan.manager.ImageLoaderManager
import com.taldano.scan.prefrences.PreferencesRepository
import com.taldano.scan.view.recyclerview.MultipleType
import com.taldano.scan.view.recyclerview.ViewHolder
import com.taldano.scan.view.recyclerview.adapter.CommonAdapter
import com.taldano.scan.view.recyclerview.adapter.OnItemClickListener
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A BaseNewActivity that records its start-up steps and the pictures handed back. */
class BaseNewProbeActivity : BaseNewActivity() {
    /**
     * Each overridden start-up hook appends its name, so the list shows the order BaseNewActivity
     * calls them in.
     */
    val steps = mutableListOf<String>()
    var picked: List<LocalMedia>? = null
    override fun initData() { steps += "data" }
    /**
     * item_sort is used as the screen layout because it contains tvName, which initView then looks
     * up.
     */
    override fun bindLayout(): Int { steps += "layout"; return R.layout.item_sort }
    /**
     * Records whether tvName is found, which is true only if the layout was set before initView
     * ran.
     */
    override fun initView() { super.initView(); steps += "view:" + (findViewById<TextView>(R.id.tvName) != null) }
    override fun doBusiness() { steps += "business" }
    /**
     * Stays null until a picker result has been handed back.
     */
    override fun onPictureSelected(selectList: List<LocalMedia>) { picked = selectList }
}

/** Rows of words: each row shows its word in tvName (item_sort) or tv_lb (item_lib). */
class WordAdapter : CommonAdapter<String> {
    constructor(c: Context, data: List<String>, layout: Int) : super(c, data, layout)
    constructor(c: Context, data: List<String>, types: MultipleType<String>) : super(c, data, types)
    /**
     * Binds the word to both ids; which of them a row has depends on the layout it was inflated
     * from.
     */
    override fun bindData(holder: ViewHolder, data: String, position: Int) {
        holder.setText(R.id.tvName, data)
        holder.setText(R.id.tv_lb, data)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PublicCallsTest {

    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun laidOut(adapter: RecyclerView.Adapter<*>): RecyclerView = RecyclerView(host()).apply {
        layoutManager = LinearLayoutManager(context)
        this.adapter = adapter
        // 1 shl 30 is MeasureSpec.EXACTLY, so 800 or (1 shl 30) asks for exactly 800 px wide, and
        // likewise 2000 px high.
        measure(800 or (1 shl 30), 2000 or (1 shl 30))
        layout(0, 0, 800, 2000)
    }

    /** IdentifyManager.Translate posts the picture to the picture translation endpoint; the listener gets the lines. */
    @Test
    fun translatePictureGivesContents() {
        // Written on the server thread and read after waitUntil.
        var sent: RecordedRequest? = null
        network {
            sent = it
            json("""{"error_code":"0","data":{"content":[{"src":"你好","dst":"hello","rect":"0 0 50 20","lineCount":1}]}}""")
        }.use {
            var got: List<OcrContent>? = null
            IdentifyManager.Translate(app, qrPicture("你好").path, object : ImageListener {
                @Suppress("UNCHECKED_CAST")
                override fun <T> onResult(result: T) { got = result as List<OcrContent> }
                override fun onError(error: OCRError) {}
            })
            waitUntil { got != null }
            assertEquals("hello", got!!.single().dst)
            assertEquals("你好", got!!.single().src)
            // The path shows the picture endpoint was used, and the query sets the direction from
            // zh to en.
            assertEquals("/api/trans/sdk/picture", sent!!.requestUrl!!.encodedPath)
            assertEquals("zh", sent!!.requestUrl!!.queryParameter("from"))
            assertEquals("en", sent!!.requestUrl!!.queryParameter("to"))
            // A non-empty body shows the picture was uploaded.
            assertTrue(sent!!.bodySize > 0)
        }
    }

    /** BaseNewActivity runs initData, the layout, initView, doBusiness; selectPicture opens the picker and its result comes back. */
    @Test
    fun baseNewActivityStartsInOrderAndPicks() {
        PictureSelectionConfig.imageEngine = null // static: another test's BaseActivity.selectPicture may have set it
        val probe = Robolectric.buildActivity(BaseNewProbeActivity::class.java).setup().get()
        // Expected order: initData, then the layout, then initView (with the layout's views
        // present), then doBusiness.
        assertEquals(listOf("data", "layout", "view:true", "business"), probe.steps)
        freshPicker()
        probe.selectPicture(1, false, 1, 1, 720, 1280)
        // Holds both the picker intent and the request code it was started with.
        val pick = shadowOf(probe).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode)
        val media = LocalMedia().apply { path = "/sdcard/a.png" }
        // Delivers an OK result carrying one LocalMedia, which the base class must pass to
        // onPictureSelected.
        shadowOf(probe).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media)))
        assertEquals("/sdcard/a.png", probe.picked!!.single().path)
    }

    /** CommonAdapter with one layout binds every row and reports clicks with the row's item. */
    @Test
    fun commonAdapterBindsRowsAndClicks() {
        val adapter = WordAdapter(app, listOf("甲", "乙"), R.layout.item_sort)
        val clicks = mutableListOf<Pair<Any?, Int>>()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) { clicks += obj to position }
        })
        val list = laidOut(adapter)
        assertEquals(2, list.childCount)
        assertEquals("乙", list.getChildAt(1).findViewById<TextView>(R.id.tvName).text)
        list.getChildAt(1).performClick()
        // The listener gets the row's item and its position: "乙" at 1.
        assertEquals(listOf<Pair<Any?, Int>>("乙" to 1), clicks)
    }

    /** Rule: with MultipleType each row's view type is the layout id it asks for, and that layout is inflated. */
    @Test
    fun commonAdapterMultiTypeUsesLayoutIds() {
        val types = object : MultipleType<String> {
            // One-character items use item_sort and longer ones item_lib: "A" and "B" go to
            // item_sort, the three-character item to item_lib.
            override fun getLayoutId(item: String, position: Int) = if (item.length == 1) R.layout.item_sort else R.layout.item_lib
        }
        val adapter = WordAdapter(app, listOf("A", "文件一", "B"), types)
        // getItemViewType returns the layout id itself, not an index.
        assertEquals(listOf(R.layout.item_sort, R.layout.item_lib, R.layout.item_sort), (0..2).map { adapter.getItemViewType(it) })
        val list = laidOut(adapter)
        assertEquals("A", list.getChildAt(0).findViewById<TextView>(R.id.tvName).text)
        assertEquals("文件一", list.getChildAt(1).findViewById<TextView>(R.id.tv_lb).text)
        // The item_lib row has no tvName, which shows that item_lib itself was inflated.
        assertEquals(null, list.getChildAt(1).findViewById<TextView>(R.id.tvName))
        assertEquals("B", list.getChildAt(2).findViewById<TextView>(R.id.tvName).text)
    }

    /** PreferencesRepository's default instance keeps values in the app's shared preferences. */
    @Test
    fun preferencesRoundTrip() {
        val prefs = PreferencesRepository.getDefaultInstance()
        prefs.setString("s", "值"); prefs.setInt("i", 7); prefs.setBoolean("b", true); prefs.setLong("l", 9L); prefs.setFloat("f", 1.5f)
        assertEquals("值", prefs.getString("s", ""))
        assertEquals(7, prefs.getInt("i", 0))
        assertTrue(prefs.getBoolean("b", false))
        assertEquals(9L, prefs.getLong("l", 0))
        assertEquals(1.5f, prefs.getFloat("f", 0f))
        // The values are written to the private shared preferences file named "app_preferences".
        assertEquals("值", app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getString("s", ""))
        prefs.clear()
        // clear() removes every key, not only the ones set here.
        assertFalse(prefs.contains("s"))
    }

    /** Rules: an update is offered only for version "3.0.1"; ads are on only for "1" (the stored flag does not count). */
    @Test
    fun versionAndAdvertRules() {
        // A null version leaves appVersion out of the JSON. "3.0.10" failing shows the rule is an
        // exact string match, not a prefix or numeric comparison.
        fun version(v: String?) = Gson().fromJson(if (v == null) "{}" else """{"appVersion":"$v"}""", VersionModel::class.java).isDownLoad
        assertTrue(version("3.0.1"))
        assertFalse(version("3.0.10"))
        assertFalse(version("3.0.0"))
        assertFalse(version(null))
        // isOpen is true in every JSON here, yet the getter is true only when isOpenAdv is exactly
        // "1"; "11" and a missing field both give false.
        fun adv(v: String?) = Gson().fromJson(if (v == null) """{"isOpen":true}""" else """{"isOpenAdv":"$v","isOpen":true}""", ADVBean::class.java).isOpen
        assertTrue(adv("1"))
        assertFalse(adv("0"))
        assertFalse(adv("11"))
        assertFalse(adv(null))
    }

    /** Both image loaders put a picture file into an ImageView. */
    @Test
    fun imageLoadersDisplayPictures() {
        Glide.tearDown() // a singleton: it may still hold an earlier test's application
        val activity = host()
        val views = List(2) { ImageView(activity) }
        // Fixed 100×100 sizes give the loaders a measured target.
        activity.setContentView(FrameLayout(activity).apply { views.forEach { addView(it, ViewGroup.LayoutParams(100, 100)) } })
        val picture = qrPicture("图").path
        GlideImageLoader().displayImage(activity, picture, views[0])
        ImageLoaderManager().displayImage(activity, picture, views[1])
        // Each poll advances the main looper 20 ms so results posted by the loaders can run, and
        // the wait ends once both views have a drawable.
        waitUntil(10000) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); views.all { it.drawable != null } }
        views.forEach { assertNotNull(it.drawable) }
    }
}
