/*
 * Lets the user type or receive text, translates it through the Baidu translate HTTP endpoint and
 * shows the first translated segment. The source and target codes live in the mutable fields from
 * and to. The language popup, the text watcher and the call made when the screen opens all change
 * those fields and then call translate, which posts a signed form request asynchronously. Each
 * request records the text and languages it was sent with, and its answer is shown only if they
 * still match. The popup's list is read from language.json and sorted with the pinyin comparator.
 */
package com.taldano.scan.ui.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.taldano.scan.AppImpl
import com.taldano.scan.R
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.bean.RespondBean
import com.taldano.scan.service.BaiduTranslateService
import com.taldano.scan.sort.FillData
import com.taldano.scan.sort.PinyinComparator
import com.taldano.scan.sort.SortModel
import com.taldano.scan.utils.CommonUtil
import com.taldano.scan.utils.MD5Utils
import com.taldano.scan.utils.StringUtil
import com.taldano.scan.weight.LanguagePopWindow
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.util.Collections

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TextTranslateActivity : BaseActivity() {
    private var pop: LanguagePopWindow? = null
    private var sourceDateList: List<SortModel>? = null
    /**
     * Set by whichever header was tapped just before the shared popup opens; the item callback
     * reads it to decide whether the chosen language becomes the target (true) or the source
     * (false).
     */
    var isMuBiaoLan = false

    override fun layoutID(): Int {
        return R.layout.activity_text_translet
    }

    override fun initData() {
    }

    private var pinyinComparator: PinyinComparator? = null

    /**
     * Text passed in through the content extra, or empty when the extra is absent.
     */
    var mContent = ""
    override fun initView() {
        findViewById<View>(R.id.title_view).findViewById<View>(R.id.view).visibility = View.GONE
        pinyinComparator = PinyinComparator()
        findViewById<TextView?>(R.id.tv_title)?.text = "文本翻译"

        intent?.let {
            mContent = it.getStringExtra("content") ?: ""
            findViewById<EditText>(R.id.edtYuanWen).setText(mContent)
        }
        // Runs once with the incoming text. The setText above happens before the TextWatcher is
        // attached, so it does not send a second request.
        translate()
        findViewById<View>(R.id.ivDelete).setOnClickListener {
            findViewById<EditText>(R.id.edtYuanWen).setText("")
            findViewById<TextView>(R.id.edtTranslateResult).setText("")
        }

        findViewById<View>(R.id.llFanyi).setOnClickListener {
            translate()
        }
        findViewById<View>(R.id.llMubiao).setOnClickListener {
            isMuBiaoLan = true
            windowAlpha(0.5f)
            pop?.showAsDropDown(findViewById<View>(R.id.ivSelectLan))
        }
        findViewById<View>(R.id.tvYuan).setOnClickListener {
            isMuBiaoLan = false
            windowAlpha(0.5f)
            pop?.showAsDropDown(findViewById<View>(R.id.ivSelectLan))
        }
        // Created before initList runs, because initList hands its sorted list to pop through a
        // safe call that would otherwise do nothing.
        pop = LanguagePopWindow(this)
        pop?.setOnItemClick(object : LanguagePopWindow.OnItemClick {
            override fun onClickItem(model: SortModel) {
                if (pop != null) pop!!.dismiss()
                // Clearing the old result first keeps a translation for the previous language pair
                // from staying on screen while the new request is in flight.
                findViewById<TextView>(R.id.edtTranslateResult).text = ""
                if (isMuBiaoLan) {
                    findViewById<TextView>(R.id.tvSelectLan).text = model.language
                    to = model.languageCode
                } else {

                    findViewById<TextView>(R.id.tvYuan).text = model.language
                    from = model.languageCode
                }
                translate()
            }
        })
        pop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                windowAlpha(1f)
            }
        })
        initList()


        findViewById<View>(R.id.ll_copy_yuan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.edtYuanWen).text.toString()))
                    copyTextToClipboard(findViewById<EditText>(R.id.edtYuanWen).text.toString().trim())
                else Toast.makeText(this@TextTranslateActivity, "内容为空!", Toast.LENGTH_SHORT).show()
            }
        })

        findViewById<View>(R.id.ll_yiwen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!TextUtils.isEmpty(findViewById<TextView>(R.id.edtTranslateResult).text.toString()))
                    copyTextToClipboard(
                        findViewById<TextView>(R.id.edtTranslateResult).text.toString().trim()
                    )
                else Toast.makeText(this@TextTranslateActivity, "译文内容为空!", Toast.LENGTH_SHORT).show()
            }
        })

        findViewById<EditText>(R.id.edtYuanWen).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit, including the clear done by ivDelete, sets the target from the text and
            // sends a new request. Any Chinese character makes the target en; otherwise it becomes
            // zh, replacing a target picked in the popup. For example, typing hello sets to to zh.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    to = if (StringUtil.isContainChinese(it.toString())) {
                        "en"
                    } else {
                        "zh"
                    }
                    translate()
                }
            }
        })

        findViewById<ImageView>(R.id.iv_left).setOnClickListener { finish() }
    }

    /**
     * Sends one request per call. Newlines are removed so the query is a single line, and the
     * response check strips newlines from the live text in the same way.
     */
    fun translate() {
        var content = findViewById<EditText>(R.id.edtYuanWen).text.toString()
        if (content.contains("\n")) {
            content = content.replace("\n", "")
        }
        Log.i("fffff", content)
        var appid = AppImpl.BAIDU_QPP_ID
        // Random number from 1 up to below 101, kept as its Double string (for example 57.31...).
        // The same value must go into both sign and the salt field.
        var salt = (Math.random() * 100 + 1).toString()
        // The signature covers appid, query, salt and key in that order, so changing content after
        // this line would leave sign out of step with q.
        var sign =
            MD5Utils.getMD5Code(appid + content + salt + AppImpl.BAIDU_QPP_SIGN)
        var retrofit = Retrofit.Builder().baseUrl("https://fanyi-api.baidu.com/api/trans/vip/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        val service = retrofit.create(BaiduTranslateService::class.java)

        service.translate(content, from, to, appid, salt, sign)
        val client = OkHttpClient()
        val builder = FormBody.Builder()
        builder.add("q", content)
        builder.add("from", from)
        builder.add("to", to)
        builder.add("appid", appid)
        builder.add("salt", salt)
        builder.add("sign", sign)
        val formBody = builder.build()
        // Snapshot of the request inputs. onResponse compares it with the current text and
        // from/to, so a reply to an older edit or language choice is ignored.
        val sent = listOf(content, from, to)
        val request = Request.Builder().url("https://fanyi-api.baidu.com/api/trans/vip/translate")
            .post(formBody)
            .build()
        // Asynchronous: fast typing can leave several calls in flight at once, and they may finish
        // in any order.
        client.newCall(request).enqueue(object : Callback {
            // OkHttp calls this for I/O failures; HTTP error statuses arrive in onResponse
            // instead.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread { Toast.makeText(this@TextTranslateActivity, "翻译失败", Toast.LENGTH_SHORT).show() }
            }

            // OkHttp calls this on a background thread, so all view access below goes through
            // runOnUiThread. An empty body, or one that is not JSON, returns with nothing shown,
            // and so does an answer for text or languages that have changed since it was asked.
            override fun onResponse(call: Call, response: Response) {
                //这个方法需要注意，不是在主线程
                //相关操作需要切换到主线程
                val json = response.body!!.string()
                Log.i("fan翻译", "json===$json")
                if (TextUtils.isEmpty(json)) {
                    return
                }
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // For example, if the request was sent for hel and the field now reads
                        // hello, the lists differ and nothing is shown.
                        if (sent != listOf(findViewById<EditText>(R.id.edtYuanWen).text.toString().replace("\n", ""), from, to)) return
                        val trsBean: RespondBean = try {
                            Gson().fromJson(json, object : TypeToken<RespondBean?>() {}.type)
                        } catch (e: JsonSyntaxException) {
                            return
                        }
                        // When trans_result is null, the result view keeps whatever it already
                        // showed.
                        if (trsBean.trans_result != null) {
                            findViewById<TextView>(R.id.edtTranslateResult).text = trsBean.trans_result?.get(0)?.dst
                        }
                    }
                })
            }
        })
    }

    override fun startAction() {
    }

    /**
     * Returns early when the file is empty or holds an empty array, leaving the popup without a
     * list. The filled list is sorted in place by pinyinComparator, which initView creates before
     * calling this.
     */
    fun initList() {
        val json = CommonUtil.getJson("language.json", this@TextTranslateActivity)
        if (TextUtils.isEmpty(json)) return
        val data: MutableList<SortModel> = Gson().fromJson(json, object :TypeToken<List<SortModel?>?>(){}.type)
        if (data.isEmpty()) return
        sourceDateList = FillData.filledData(data)
        // 根据a-z进行排序源数据
        sourceDateList?.let {
            Collections.sort(sourceDateList, pinyinComparator)
            pop?.setList(it)
        }
    }

    /**
     * Defaults are auto for the source and en for the target. Both are read when each request is
     * built and again when its response is matched.
     */
    var from: String = "auto"
    var to: String = "en"

    /**
     * Replaces whatever the clipboard currently holds with data, then confirms with a toast.
     */
    private fun copyTextToClipboard(data: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setText(data)
        Toast.makeText(this, "复制成功!", Toast.LENGTH_SHORT).show()
    }


    /**
     * Called with 0.5 to dim the whole activity window while the language popup is open; the
     * popup's dismiss listener calls it with 1 to restore it.
     */
    fun windowAlpha(f: Float) {
        val window = getWindow()
        val attributes: WindowManager.LayoutParams = window.getAttributes()
        // FLAG_KEEP_SCREEN_ON is added to the window's other flags.
        attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        attributes.alpha = f
        window.setAttributes(attributes)
    }

    /**
     * With content, the field is prefilled and translated at once. Without content, the field
     * starts empty and translate still runs once on the empty text.
     */
    companion object {
        fun startActivity(activity: Activity, content: String) {
            val intent: Intent = Intent(activity, TextTranslateActivity::class.java)
            intent.putExtra("content", content)
            activity.startActivity(intent)
        }

        fun startActivity(activity: Activity) {
            val intent: Intent = Intent(activity, TextTranslateActivity::class.java)
            activity.startActivity(intent)
        }
    }

}
