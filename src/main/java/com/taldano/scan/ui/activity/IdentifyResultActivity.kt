/*
 * Shows the result of one OCR recognition next to its source image, lets the user edit, copy,
 * translate or share the text, and saves it as an IdentifyLibInfo record. initData reads the image
 * path, the recognition type and the local-data flag from the launching intent. It then either
 * formats a stored result bean or starts recognition, through IdentifyManager or, for passports, a
 * direct HTTP request. Results reach initentText through the listener, or bindPassportData through
 * the handler, and each type-specific formatter writes one line per field into the inflated
 * EditText and into sbStr. Every click first refreshes sbStr from the EditText, so saving, copying
 * and sharing act on the user's edited text.
 */
package com.taldano.scan.ui.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.BankCardResult
import com.baidu.ocr.sdk.model.GeneralResult
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.taldano.scan.AppImpl
import com.taldano.scan.HomeActivity
import com.taldano.scan.R
import com.taldano.scan.api.DBApi
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.bean.BankCardResultBean
import com.taldano.scan.bean.GeneralResultBean
import com.taldano.scan.bean.IDCardResultBackBean
import com.taldano.scan.bean.IDCardResultBean
import com.taldano.scan.bean.IdentityResult
import com.taldano.scan.bean.OcrResponseResultBean
import com.taldano.scan.bean.PassportResultBean
import com.taldano.scan.bean.ShareModel
import com.taldano.scan.constant.StrConstant
import com.taldano.scan.entity.db.IdentifyLibInfo
import com.taldano.scan.manager.BeanConversionManager
import com.taldano.scan.manager.IdentifyManager
import com.taldano.scan.manager.ImageListener
import com.taldano.scan.utils.Base64Util
import com.taldano.scan.utils.DateUtil
import com.taldano.scan.utils.FileUtil
import com.taldano.scan.utils.GsonUtil
import com.taldano.scan.utils.HttpUtil
import com.taldano.scan.utils.ShareUtils
import com.taldano.scan.utils.StringUtil

import com.google.gson.JsonSyntaxException

import java.net.URLEncoder
import java.util.ArrayList

import me.leefeng.promptlibrary.PromptDialog

/**
 * 识别结果
 */
class IdentifyResultActivity: BaseActivity(),View.OnClickListener {

    /**
     * Recognition type from the "index" extra, compared against the StrConstant identify values.
     * It selects the formatter, the recognizer, the save routine and the type handed back to
     * CameraActivity.
     */
    private var index = 0
    /**
     * Image path from the "path" extra. It is parsed as a URI for display, read as bytes for
     * passports, passed to the recognizers and stored in the saved record.
     */
    private var imgPath: String? = null
    /**
     * Set in initData from the inflated result layout. Every formatter writes into it, and onClick
     * reads it back as the text to act on.
     */
    private var editText: EditText? = null
    //文字
    private val identifyDBStr = StringBuffer()
    /**
     * Loading dialog. recognize shows it, and the listener or initentText closes it. It is also
     * shown and closed around a save.
     */
    var promptDialog: PromptDialog? = null
    /**
     * Text lines for the general and handwriting types, taken from the "bean" extra or built by
     * initentText.
     */
    private var generalResultBean: GeneralResultBean? = null
    //营业执照
    private var ocrResponseResultBeanWordResult: OcrResponseResultBean.WordResult? = null
    //身份证正面
    private var idCardResultBean: IDCardResultBean? = null
    private var shareModel: ShareModel? = null
    //身份证反面
    private var idCardResultBackBean: IDCardResultBackBean? = null
    //银行卡
    private var bankCardResultBean: BankCardResultBean? = null
    private var handWriteBean: OcrResponseResultBean.Words? = null
    //驾驶证
    private var jiaShiZheng: OcrResponseResultBean.WordResultJiaShiZheng? = null
    //护照
    private var wordResult: PassportResultBean.WordResult? = null;
    //是否是本地数据
    private var isLocalData: Boolean = false;
    //当前结果文本
    private var sbStr = StringBuffer()

    companion object {
        // Adds only the "path", "index" and "isLocalData" extras. It adds neither the "bean" extra
        // that initData reads for stored results nor the "id" extra that info reads.
        fun start(activity: Activity, imgPath: String?, index: Int, isLocalData: Boolean) {
            val intent = Intent(activity, IdentifyResultActivity::class.java)
            intent.putExtra("path", imgPath)
            intent.putExtra("index", index)
            intent.putExtra("isLocalData", isLocalData)
            activity.startActivity(intent)
        }
    }

    override fun initData() {
        // Created before the dispatch below because recognize shows it straight away.
        promptDialog = PromptDialog(this)
        // The "path" extra must be present; `!!` throws otherwise, before anything is shown.
        imgPath = intent?.getStringExtra("path")!!
        isLocalData = intent?.getBooleanExtra("isLocalData", false)!!;
        if (imgPath!=null) findViewById<ImageView>(R.id.imagview)?.setImageURI(Uri.parse(imgPath))
        index = intent?.getIntExtra("index", 0)!!
        // Inflated without a parent and attached to frameLayout only at the end of initData, after
        // the formatters may already have written into its EditText.
        val inflate = LayoutInflater.from(this).inflate(R.layout.layout_identify_txt, null)
        editText = inflate?.findViewById(R.id.et_txt)
        // Index is the recognition type chosen by the caller. For types 2, 3, 4, 5, 9, 10, 14 and
        // 1, isLocalData decides between showing a saved "bean" extra and running recognition on
        // imgPath. Type 7 always runs recognition. Type 6 only switches to the translate title. Other
        // values leave the text empty.
        when (index) {
            StrConstant.IDENTIFY_BUSINESS_LICENSE -> {
                if (isLocalData){
                    // A missing "bean" extra gives null and leaves the text empty. A bean of
                    // another class makes the cast throw.
                    ocrResponseResultBeanWordResult = intent?.getSerializableExtra("bean") as OcrResponseResultBean.WordResult?
                    if (ocrResponseResultBeanWordResult!=null) identifyBusinessLicense(ocrResponseResultBeanWordResult!!)
                }else {
                    recognize(imgPath!!)
                }
            }
            StrConstant.IDENTIFY_DRIVING_LICENSE -> {
                if (isLocalData){
                    jiaShiZheng = intent?.getSerializableExtra("bean") as OcrResponseResultBean.WordResultJiaShiZheng?
                    if (jiaShiZheng!=null) identifyJSZ(jiaShiZheng!!)
                }else {
                    recognize(imgPath!!)
                }
            }
            StrConstant.IDENTIFY_BANK_CARD -> {
                if (isLocalData){
                    bankCardResultBean = intent?.getSerializableExtra("bean") as BankCardResultBean?
                    if (bankCardResultBean!=null) identifyBankCard(bankCardResultBean!!)
                }else {
                    recognize(imgPath!!)
                }
            }
            StrConstant.IDENTIFY_IDCARD -> {
                if (isLocalData){
                    idCardResultBean = intent?.getSerializableExtra("bean") as IDCardResultBean?
                    if (idCardResultBean!=null) identifyIDCard(idCardResultBean!!)
                }else {
                    recognize(imgPath!!)
                }
            }
             StrConstant.IDENTIFY_IDCARD_BACK -> {
                if (isLocalData){
                    idCardResultBackBean = intent?.getSerializableExtra("bean") as IDCardResultBackBean?
                    if (idCardResultBackBean!=null) identifyIDCardback(idCardResultBackBean!!)
                }else {
                    recognize(imgPath!!)
                }
            }
            // Passports bypass recognize and IdentifyManager. A stored bean is formatted directly;
            // otherwise identifyPassport fetches JSON on a worker thread.
            StrConstant.IDENTIFY_HUZHAO -> {
                if (isLocalData){
                    wordResult = intent?.getSerializableExtra("bean") as PassportResultBean.WordResult?
                    if (wordResult!=null) bindPassportData()
                }else {
                    identifyPassport()
                }
            }
            // Stored handwriting results share the GeneralResultBean form with general text, so
            // both go to identifyTxt.
            StrConstant.IDENTIFY_HAND_WRITE_TXT -> {
                if (isLocalData){
                    generalResultBean = intent?.getSerializableExtra("bean") as GeneralResultBean?
                    if (generalResultBean!=null) identifyTxt(generalResultBean!!)
                }else {
                    recognize( imgPath!!)
                }
            }
            StrConstant.IDENTIFY_TXT -> {
                if (isLocalData){
                    generalResultBean = intent?.getSerializableExtra("bean") as GeneralResultBean?
                    if (generalResultBean!=null) identifyTxt(generalResultBean!!)
                }else {
                    recognize( imgPath!!)
                }

            }
            // No recognition runs for this type; the title changes and the text is cleared.
            StrConstant.TRANSLATE -> {
                translate( editText!!)
            }
            StrConstant.IDENTIFY_RECEIPT -> {
                recognize(imgPath!!)
            }
        }
        inflate?.let {
            // `!!` requires R.id.frameLayout in the activity layout. removeAllViews runs only when
            // inflate is already a child of that frame.
            var attached = findViewById<FrameLayout>(R.id.frameLayout)?.let { layout -> layout.indexOfChild(inflate) != -1 }!!
            if (attached) findViewById<FrameLayout>(R.id.frameLayout)?.removeAllViews()
        }
        // After this the frame holds the EditText that the formatters filled.
        findViewById<FrameLayout>(R.id.frameLayout)?.addView(inflate)

    }

    /**
     * Only retitles and clears the text. Text reaches TextTranslateActivity through the fanyi
     * button in onClick.
     */
    fun translate(editText: EditText){
        findViewById<TextView>(R.id.tv_title)?.text = "图片翻译"
        editText.setText("")
    }

    /**
     * Status bar colour resource used by BaseActivity.
     */
    override fun getStatusBarColor(): Int {
        return R.color.color_black
    }

    /**
     * Layout that BaseActivity sets. It must contain the views looked up here, including
     * frameLayout.
     */
    override fun layoutID(): Int {
        return R.layout.activity_identify_result
    }

    override fun startAction() {}

    /**
     * Routes the toolbar, image and bottom-bar clicks to onClick.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.iv_left)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_up_img)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.imagview)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_copy)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fanyi)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.daochu)?.setOnClickListener(this)
        // Hides R.id.view and shows tv_right, which onClick treats as the save action.
        findViewById<View>(R.id.view)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_right)?.visibility = View.VISIBLE
    }

    /**
     * 通用文字识别 type为1 和 14
     */
    private fun identifyTxt(generalResultBean: GeneralResultBean) {
        this.generalResultBean = generalResultBean
        findViewById<TextView>(R.id.tv_title)?.text = "文字识别"
        // The condition reduces to words_result being non-null and non-empty. An empty list shows
        // the no-result text, and sbStr keeps its earlier content.
        if (this.generalResultBean != null && this.generalResultBean!!.words_result != null && !(this.generalResultBean != null && this.generalResultBean!!.words_result != null && this.generalResultBean!!.words_result.size == 0)) {
            val sb = StringBuffer()
            // Each entry that passes StringUtil.isNull gets a trailing newline; ["Name", "Tel"]
            // becomes "Name\nTel\n".
            for (results in this.generalResultBean!!.words_result) {
                if(!StringUtil.isNull(results)){
                    sb.append(results)
                    sb.append("\n")
                }
            }
            // onClick replaces sbStr with the current EditText text before using it, so this
            // assignment matters only until the next click.
            sbStr = sb
            editText?.setText(sb)
        } else {
            editText?.setText("暂无识别结果")
        }
    }

    /**
     * 手写文字识别 type为14
     */
    private fun identifyHandWriteTxt(identityResult: IdentityResult) {
        findViewById<TextView>(R.id.tv_title)?.text = "手写文稿识别"
        // Unchecked cast: words_result must already hold WordsResultBean items. Receipt JSON
        // parsed in initentText also comes here, and initentText then overwrites this title.
        val wordsResult = identityResult.words_result as List<IdentityResult.WordsResultBean>
        if (wordsResult.isNotEmpty()) {
            val sb = StringBuffer()
            // Null entries and entries whose words fail StringUtil.isNull are skipped, so ["a",
            // null, "b"] gives "a\nb\n".
            for (i in 0 until wordsResult.size) {
                if (wordsResult[i] != null && !StringUtil.isNull(wordsResult[i].words)) {
                    sb.append(wordsResult[i].words)
                    sb.append("\n")
                }
            }
            sbStr = sb
            editText?.setText(sb)
        } else {
            editText?.setText("暂无识别结果")
        }
    }

    /**
     * 营业执照 type为2
     */
    private fun identifyBusinessLicense(ocrResponseResultBeanWordResult: OcrResponseResultBean.WordResult) {
        findViewById<TextView>(R.id.tv_title)?.text = "营业执照识别"
        this.ocrResponseResultBeanWordResult = ocrResponseResultBeanWordResult
        if (this.ocrResponseResultBeanWordResult != null) {
            val sb = StringBuffer()
            // Eleven fields in fixed order, one per line, without labels. StringBuffer.append
            // writes a null field as the text "null".
            sb.append(this.ocrResponseResultBeanWordResult!!.result_money).append("\n")
            sb.append(this.ocrResponseResultBeanWordResult!!.result_code).append("\n")
            sb.append(this.ocrResponseResultBeanWordResult!!.result_name).append("\n")
            sb.append(this.ocrResponseResultBeanWordResult!!.result_person).append("\n")
            sb.append(this.ocrResponseResultBeanWordResult!!.result_bcode).append("\n")
            sb.append(this.ocrResponseResultBeanWordResult!!.result_inc).append("\n")
            sb.append(this.ocrResponseResultBeanWordResult!!.result_date).append("\n")
            sb.append(this.ocrResponseResultBeanWordResult!!.result_address).append("\n")
            sb.append(this.ocrResponseResultBeanWordResult!!.result_range).append("\n")
            sb.append(this.ocrResponseResultBeanWordResult!!.result_type).append("\n")
            sb.append(this.ocrResponseResultBeanWordResult!!.result_sigle_date).append("\n")
            editText?.setText(sb)
            sbStr = sb
        } else {
            editText?.setText("暂无识别结果")
        }
    }

    /**
     * 驾驶证 type为10
     */
    private fun identifyJSZ(ocrResponseResultJiaShiZheng: OcrResponseResultBean.WordResultJiaShiZheng?) {
        findViewById<TextView>(R.id.tv_title)?.text = "驾驶证识别"
        this.jiaShiZheng = ocrResponseResultJiaShiZheng
        if (this.jiaShiZheng != null) {
            val sb = StringBuffer()
            // Same unlabelled layout as the business licence but with ten fields, leaving out
            // result_sigle_date. The parameter is nullable, so a null conversion result reaches
            // the else branch.
            sb.append(this.jiaShiZheng!!.result_money).append("\n")
            sb.append(this.jiaShiZheng!!.result_code).append("\n")
            sb.append(this.jiaShiZheng!!.result_name).append("\n")
            sb.append(this.jiaShiZheng!!.result_person).append("\n")
            sb.append(this.jiaShiZheng!!.result_bcode).append("\n")
            sb.append(this.jiaShiZheng!!.result_inc).append("\n")
            sb.append(this.jiaShiZheng!!.result_date).append("\n")
            sb.append(this.jiaShiZheng!!.result_address).append("\n")
            sb.append(this.jiaShiZheng!!.result_range).append("\n")
            sb.append(this.jiaShiZheng!!.result_type).append("\n")
            editText?.setText(sb)
            sbStr = sb
        } else {
            editText?.setText("暂无识别结果")
        }
    }

    /**
     * 银行卡 type为3
     */
    private fun identifyBankCard(bankCardResultBean: BankCardResultBean?) {
        findViewById<TextView>(R.id.tv_title)?.text = "银行卡识别"
        this.bankCardResultBean = bankCardResultBean
        if (this.bankCardResultBean != null) {
            val sb = StringBuffer()
            // Only non-empty fields get a line. A card with a name and a number but no type gives
            // "名称:X\n银行卡号:Y\n".
            if(!StringUtil.isNull(this.bankCardResultBean?.bankName)){
                sb.append("名称:").append(this.bankCardResultBean?.bankName).append("\n")
                // identifyDBStr receives the same label:value pairs, each followed by "||". It is
                // a val that is only appended to, so pairs from earlier formatter calls on this
                // activity stay in it.
                identifyDBStr.append("名称:").append(this.bankCardResultBean?.bankName).append("||")
            }
            if(!StringUtil.isNull(this.bankCardResultBean?.bankCardNumber)){
                sb.append("银行卡号:").append(this.bankCardResultBean?.bankCardNumber).append("\n")
                identifyDBStr.append("银行卡号:").append(this.bankCardResultBean?.bankCardNumber).append("||")
            }
            if(!StringUtil.isNull(this.bankCardResultBean?.bankCardType)){
                sb.append("类型:").append(this.bankCardResultBean?.bankCardType).append("\n")
                identifyDBStr.append("类型:").append(this.bankCardResultBean?.bankCardType).append("||")
            }
            editText?.setText(sb)
            sbStr = sb
        } else {
            editText?.setText("暂无识别结果")
        }
    }

    /**
     * 身份证正面 type为4
     */
    private fun identifyIDCard(idCardResultBean: IDCardResultBean?) {
        findViewById<TextView>(R.id.tv_title)?.text = "身份证正面识别"
        this.idCardResultBean = idCardResultBean
        if (this.idCardResultBean != null) {
            val sb = StringBuffer()
            // Six optional fields, each written as "label:value" only when non-empty, in fixed
            // order.
            if(!StringUtil.isNull(this.idCardResultBean?.name)){
                sb.append("姓名:").append(this.idCardResultBean?.name).append("\n")
                identifyDBStr.append("姓名:").append(this.idCardResultBean?.name).append("||")
            }
            if(!StringUtil.isNull(this.idCardResultBean?.gender)){
                sb.append("性别:").append(this.idCardResultBean?.gender).append("\n")
                identifyDBStr.append("年龄:").append(this.idCardResultBean?.gender).append("||")
            }
            if(!StringUtil.isNull(this.idCardResultBean?.ethnic)){
                sb.append("民族:").append(this.idCardResultBean?.ethnic).append("\n")
                identifyDBStr.append("民族:").append(this.idCardResultBean?.ethnic).append("||")
            }
            if(!StringUtil.isNull(this.idCardResultBean?.birthday)){
                sb.append("出生年月:").append(this.idCardResultBean?.birthday).append("\n")
                identifyDBStr.append("出生年月:").append(this.idCardResultBean?.birthday).append("||")
            }
            if(!StringUtil.isNull(this.idCardResultBean?.address)){
                sb.append("地址:").append(this.idCardResultBean?.address).append("\n")
                identifyDBStr.append("地址:").append(this.idCardResultBean?.address).append("||")
            }
            if(!StringUtil.isNull(this.idCardResultBean?.idNumber)){
                sb.append("身份证号码:").append(this.idCardResultBean?.idNumber).append("\n")
                // This final pair gets no "||" suffix, unlike the earlier pairs.
                identifyDBStr.append("身份证号码:").append(this.idCardResultBean?.idNumber)
            }
            editText?.setText(sb)
            sbStr = sb
        } else {
            editText?.setText("暂无识别结果")
        }
    }

    /**
     * 身份证反面 type为5
     */
    private fun identifyIDCardback(idCardResultBackBean: IDCardResultBackBean?) {
        findViewById<TextView>(R.id.tv_title)?.text = "身份证反面识别"
        this.idCardResultBackBean = idCardResultBackBean
        if (this.idCardResultBackBean != null) {
            val sb = StringBuffer()
            // Three optional fields: issuing authority, sign date and expiry date, each written
            // only when non-empty.
            if(!StringUtil.isNull(this.idCardResultBackBean?.issueAuthority)){
                sb.append("签发机关:").append(this.idCardResultBackBean?.issueAuthority).append("\n")
                identifyDBStr.append("签发机关:").append(this.idCardResultBackBean?.issueAuthority).append("||")
            }
            if(!StringUtil.isNull(this.idCardResultBackBean?.signDate)){
                sb.append("有效期:").append(this.idCardResultBackBean?.signDate).append("\n")
                identifyDBStr.append("有效期:").append(this.idCardResultBackBean?.signDate).append("||")
            }
            if(!StringUtil.isNull(this.idCardResultBackBean?.expiryDate)){
                sb.append("失效期:").append(this.idCardResultBackBean?.expiryDate).append("\n")
                identifyDBStr.append("失效期:").append(this.idCardResultBackBean?.expiryDate).append("||")
            }
            editText?.setText(sb)
            sbStr = sb
        } else {
            editText?.setText("暂无识别结果")
        }
    }

    /**
     * 护照正面 type为9
     */
    fun passport(): String? {
        // Blocking HTTP request, so it must run off the main thread; identifyPassport calls it
        // from a worker thread. Any exception, from reading the file through the post, is printed
        // and becomes a null return.
        try {
            val imgParam: ByteArray = FileUtil.readFileByBytes(imgPath)
            val imgStr = Base64Util.encode(imgParam)
            // Base64 text can contain '+', '/' and '=', which must be percent-encoded inside a
            // form body.
            val imgParamStr = URLEncoder.encode(imgStr, "UTF-8")
            // Form body with the template sign and the encoded image. The access token from
            // AppImpl goes to HttpUtil.post as a separate argument.
            val param = "templateSign=${AppImpl.templateSign}&image=$imgParamStr"
            return HttpUtil.post("https://aip.baidubce.com/rest/2.0/ocr/v1/passport", AppImpl.access_token, param)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Sets the title at once, then posts message what=1 carrying the response, or an empty string
     * when passport returned null. bindPassportData treats the empty string as no result.
     */
    private fun identifyPassport() {
        findViewById<TextView>(R.id.tv_title)?.text = "护照识别"
        Thread(Runnable {
            val message = handler.obtainMessage()
            message.what = 1
            message.obj = passport() ?: ""
            handler.sendMessage(message)
        }).start()
    }

    /**
     * Raw passport response handed over by the handler. bindPassportData parses it only while
     * wordResult is still null.
     */
    private var passportJson = ""

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs there and may update views.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                passportJson = msg.obj.toString()
                bindPassportData()
            }
        }
    }

    fun bindPassportData() {
        // A bean loaded from storage skips parsing. Otherwise an empty response, or one whose
        // words_result is null, ends with the no-result text.
        if (wordResult == null) {
            if (TextUtils.isEmpty(passportJson)) {
                editText?.setText("暂无识别结果")
                return
            }
            val resultBean = GsonUtil.getInstance().fromJson(passportJson, PassportResultBean::class.java)
            wordResult = resultBean?.words_result
            if (wordResult == null) {
                editText?.setText("暂无识别结果")
                return
            }
        }
        // Twelve optional fields, each written as "label：value" with a full-width colon and only
        // when non-empty, in fixed order. identifyDBStr gets pairs each followed by "||".
        val sb = StringBuffer()
        if (!StringUtil.isNull(wordResult?.name?.words)) {
            sb.append("姓名：").append(wordResult?.name?.words).append("\n")
            identifyDBStr.append("姓名：").append(wordResult?.name?.words).append("||")
        }
        if (!StringUtil.isNull(wordResult?.namePingyin?.words)) {
            sb.append("拼音简称：").append(wordResult?.namePingyin?.words).append("\n")
            identifyDBStr.append("拼音简称：").append(wordResult?.namePingyin?.words).append("||")
        }
        if (!StringUtil.isNull(wordResult?.sex?.words)) {
            sb.append("性别：").append(wordResult?.sex?.words).append("\n")
            identifyDBStr.append("性别：").append(wordResult?.sex?.words).append("||")
        }
        if (!StringUtil.isNull(wordResult?.chushengdidian?.words)) {
            sb.append("出生地点：").append(wordResult?.chushengdidian?.words).append("\n")
            identifyDBStr.append("出生地点：").append(wordResult?.chushengdidian?.words).append("||")
        }
        if (!StringUtil.isNull(wordResult?.birthday?.words)) {
            sb.append("生日：").append(wordResult?.birthday?.words).append("\n")
            identifyDBStr.append("生日：").append(wordResult?.birthday?.words).append("||")
        }
        if (!StringUtil.isNull(wordResult?.guojia?.words)) {
            sb.append("国家码：").append(wordResult?.guojia?.words).append("\n")
            identifyDBStr.append("国家码：").append(wordResult?.guojia?.words).append("||")
        }
        if (!StringUtil.isNull(wordResult?.qianfadi?.words)) {
            sb.append("护照签发地点：").append(wordResult?.qianfadi?.words).append("\n")
            identifyDBStr.append("护照签发地点：").append(wordResult?.qianfadi?.words).append("||")
        }
        if (!StringUtil.isNull(wordResult?.youxiaoqi?.words)) {
            sb.append("有效期至：").append(wordResult?.youxiaoqi?.words).append("\n")
            identifyDBStr.append("有效期至：").append(wordResult?.youxiaoqi?.words).append("||")
        }
        if (!StringUtil.isNull(wordResult?.qianfajiguan?.words)) {
            sb.append("签发机关：").append(wordResult?.qianfajiguan?.words).append("\n")
            identifyDBStr.append("签发机关：").append(wordResult?.youxiaoqi?.words).append("||")
        }
        if (!StringUtil.isNull(wordResult?.huzhaohaoma?.words)) {
            sb.append("护照号码：").append(wordResult?.huzhaohaoma?.words).append("\n")
            identifyDBStr.append("护照号码：").append(wordResult?.huzhaohaoma?.words).append("||")
        }
        if (!StringUtil.isNull(wordResult?.qianfaTime?.words)) {
            sb.append("签发日期：").append(wordResult?.qianfaTime?.words).append("\n")
            identifyDBStr.append("签发日期：").append(wordResult?.qianfaTime?.words).append("||")
        }
        if (!StringUtil.isNull(wordResult?.guoji?.words)) {
            sb.append("国籍：").append(wordResult?.guoji?.words).append("\n")
            identifyDBStr.append("国籍：").append(wordResult?.guoji?.words).append("||")
        }

        // When every field is empty the EditText is set to an empty text, not to the no-result
        // message.
        sbStr = sb
        editText?.setText(sb)
    }

    override fun onClick(v: View?) {
       // Copies the EditText into sbStr so that copy, translate, share and save use the user's
       // edits. `!!` requires editText, which initData sets.
       sbStr = StringBuffer(editText?.text?.toString()!!)
        when (v?.id) {
            R.id.iv_left -> finish()
            R.id.ll_copy -> copyTextToClipboard(sbStr.toString())
            R.id.fanyi -> TextTranslateActivity.startActivity(this,sbStr.toString())
            R.id.daochu -> {
                ShareUtils.shareText(sbStr.toString(),this)
            }
            R.id.imagview -> {
                val intent=Intent(this,ShowPhotoActivity::class.java)
                intent.putExtra("picUrl",imgPath)
                startActivity(intent)
            }
            // The matching routine writes the record, launches HomeActivity and finishes this
            // screen. Types without a case here, such as translate or receipt, only open and close
            // the loading dialog.
            R.id.tv_right -> {
                promptDialog?.showLoading("正在识别...")
                when (index) {
                    StrConstant.IDENTIFY_TXT -> insertOrUpdateTxt()
                    StrConstant.IDENTIFY_HAND_WRITE_TXT -> insertOrUpdateTxt()
                    StrConstant.IDENTIFY_IDCARD -> insertOrUpdateIDCardZ()
                    StrConstant.IDENTIFY_DRIVING_LICENSE -> insertOrUpdateIDCardZ()
                    StrConstant.IDENTIFY_HUZHAO -> insertOrUpdateIDCardZ()
                    StrConstant.IDENTIFY_BUSINESS_LICENSE -> insertOrUpdateIDCardZ()
                    StrConstant.IDENTIFY_IDCARD_BACK -> insertOrUpdateIDCardF()
                    StrConstant.IDENTIFY_BANK_CARD -> insertOrUpdateBankCard()
                }
                promptDialog?.dismiss()
            }
            // Reopens CameraActivity with the same type and closes this screen.
            R.id.ll_up_img -> {
                val intent=Intent(this,CameraActivity::class.java)
                intent.putExtra("type", index)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Builds a record from the current screen: the "id" extra (0 when absent), image path, type
     * and current date. Callers fill in words and, for new records, replace the id.
     */
    private fun info(): IdentifyLibInfo {
        val info = IdentifyLibInfo()
        info.id = intent.getLongExtra("id", 0)
        info.imgPath = imgPath
        info.type = index
        info.createTime = DateUtil.getCurrentDate()
        return info
    }


    /**
     * 通用 type为1 14
     */
    private fun insertOrUpdateTxt(){
        // The toast appears before DBApi is called.
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        val info = info()
        // sbStr is never null, so both branches store its text; an empty buffer stores "".
        if (!TextUtils.isEmpty(sbStr)) {
            info.words = sbStr.toString()
        } else {
            info.words = ""
        }
        // Stored records are updated under the "id" extra. New ones are inserted with the current
        // time in milliseconds as their id.
        if(isLocalData){
            DBApi.update(this,info)
        }else {
            info.id = System.currentTimeMillis()
            DBApi.insert(this,info)
        }
        val intent = Intent(this, HomeActivity::class.java)
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back from HomeActivity
        // cannot return to this screen or to the camera.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }
    /**
     * 身份证正面 驾驶证 营业执照 护照 type为4 10 2 9
     */
    private fun insertOrUpdateIDCardZ() {
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        val info = info()
        info.words = sbStr.toString()
        if(isLocalData){
            DBApi.update(this,info)
        }else {
            info.id = System.currentTimeMillis()
            DBApi.insert(this,info)
        }
        // This routine, and the two that delegate to it, set StrConstant.IS_IDENTIFY;
        // insertOrUpdateTxt does not.
        StrConstant.IS_IDENTIFY=true
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

     /**
     * 身份证反面 type为5
     */
    private fun insertOrUpdateIDCardF(){
        // Back-side records are saved exactly like front-side ones, including setting IS_IDENTIFY.
        insertOrUpdateIDCardZ()
    }

    /**
     * 银行卡 type为3
     */
    private fun insertOrUpdateBankCard(){
        // Bank card records take the same save path, including setting IS_IDENTIFY.
        insertOrUpdateIDCardZ()
    }

    private fun copyTextToClipboard(text: String) {
        // Replaces the clipboard content with the given plain text.
        val clipMgr = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipMgr.setText(text)
        Toast.makeText(this, "复制成功!", Toast.LENGTH_LONG).show()
    }

    /**
     * The dialog shown here is closed by the listener: by initentText on success or by onError on
     * failure.
     */
    private fun recognize(filePath: String) {
        promptDialog?.showLoading("正在识别...")
        when (index) {
            StrConstant.IDENTIFY_BUSINESS_LICENSE -> IdentifyManager.recognizeBusinessLicense(this, filePath, listener)
            // Front and back share one recognizer. index tells it which side to read, and
            // initentText uses index again to pick the formatter.
            StrConstant.IDENTIFY_IDCARD, StrConstant.IDENTIFY_IDCARD_BACK -> IdentifyManager.recognizeIDCard(this, filePath, listener, index)
            StrConstant.IDENTIFY_BANK_CARD -> IdentifyManager.recognizeBankCard(this, filePath, listener)
            // Receipt results come back as JSON text, which initentText parses.
            StrConstant.IDENTIFY_RECEIPT -> IdentifyManager.recReceipt(this, filePath, listener)
            StrConstant.IDENTIFY_TXT -> IdentifyManager.recognizeGeneralBasic(this, filePath, listener)
            StrConstant.IDENTIFY_HAND_WRITE_TXT -> IdentifyManager.recognizeHandwriting(this, filePath, listener)
            StrConstant.IDENTIFY_DRIVING_LICENSE -> IdentifyManager.recognizeDrivingLicense(this, filePath, listener)
            // This branch does not use the listener: a stored bean is formatted directly,
            // otherwise identifyPassport starts the HTTP request.
            StrConstant.IDENTIFY_HUZHAO -> {
                wordResult = intent?.getSerializableExtra("bean") as PassportResultBean.WordResult?
                if (wordResult!=null) bindPassportData()
                else {
                    identifyPassport()
                }
            }
        }
    }

    /**
     * Read and written only through getFilePath and setFilePath. recognize takes its path as a
     * parameter and does not read this field.
     */
    private var filePath:String=""
    private val listener: ImageListener = object : ImageListener {
        // `t!!` makes a null result throw inside the callback. Any other value goes to
        // initentText, which branches on its runtime class.
        override fun <T> onResult(t: T) {
            Log.i("识别结果", "onResult=$t")
            initentText(t!!)
        }
        // Only logs the error and closes the dialog; the text area keeps what it held.
        override fun onError(error: OCRError) {
            Log.i("识别结果", "onError=${error.message}===errorCode==${error.errorCode}")
            runOnUiThread {
                if (promptDialog!=null) promptDialog?.dismiss()
            }
        }
    }

    fun getFilePath(): String {
        return filePath
    }

    fun setFilePath(filePath: String) {
        this.filePath = filePath
    }

    /**
     * 解析结果
     */
    internal fun initentText(t: Any) {
        // Dispatch depends on both the result class and index. Typed OCR results go through
        // BeanConversionManager, while driving licence and receipt results are strings handled
        // after the class checks.
        if (t is GeneralResult) {
            val wordList = t.wordList
            val words = ArrayList<String>()
            if (wordList != null) {
                for (word in wordList) {
                    // `!!` requires each word entry and its text to be non-null; a null one throws
                    // before identifyTxt runs.
                    words.add(word?.words?.toString()!!)
                }
            }
            identifyTxt(GeneralResultBean(words))
        } else if (t is OcrResponseResult) {
            // Handwriting and business licence results share the OcrResponseResult class, so index
            // picks the conversion. A null conversion leaves the text unchanged.
            if (StrConstant.IDENTIFY_HAND_WRITE_TXT == index) {
                val ocrResponseResultBean = BeanConversionManager.getHandWriteResult(t)
                if (ocrResponseResultBean != null) {
                    identifyHandWriteTxt(ocrResponseResultBean as IdentityResult)
                }
            } else {
                val ocrResponseResultBeanWordResult = BeanConversionManager.getBusinessLicenseResult(t)
                if (ocrResponseResultBeanWordResult != null) {
                    identifyBusinessLicense(ocrResponseResultBeanWordResult)
                }
            }
        } else if (t is BankCardResult) {
            identifyBankCard(BeanConversionManager.getBankCardResult(t))
        } else if (t is IDCardResult) {
            // IDENTIFY_IDCARD reads the front side; any other index that reaches here reads the
            // back side.
            if (index == StrConstant.IDENTIFY_IDCARD) {
                identifyIDCard(BeanConversionManager.getIDCardResult(t))
            } else {
                identifyIDCardback(BeanConversionManager.getIDCardBackResult(t))
            }
        }
        // Runs after the class checks, whatever branch ran before. A driving licence result must
        // be a String for the cast, and BeanConversionManager parses it.
        if (index == StrConstant.IDENTIFY_DRIVING_LICENSE) identifyJSZ(BeanConversionManager.getJiaShiZhengResult(t as String))
        // Receipts (7) arrive as the raw JSON.
        if (index == StrConstant.IDENTIFY_RECEIPT) {
            // Malformed JSON becomes null and shows the no-result text instead of throwing. The
            // cast still requires t to be a String.
            val receipt = try {
                GsonUtil.getInstance().fromJson(t as String, IdentityResult::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
            if (receipt?.words_result != null) {
                identifyHandWriteTxt(receipt)
            } else {
                editText?.setText("暂无识别结果")
            }
            findViewById<TextView>(R.id.tv_title)?.text = "票据识别"
        }
        // Closes the dialog on the main thread, whichever thread delivered the result.
        runOnUiThread {
            promptDialog?.dismiss()
        }
    }
}
