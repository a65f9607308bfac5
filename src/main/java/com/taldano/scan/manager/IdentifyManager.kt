/*
 * Runs on-device image recognition through the Baidu OCR SDK and reopens saved recognition records
 * in the result screen. Each recognize method wraps a file path in a request-params object, calls
 * the matching `OCR.getInstance(context)` method, and passes the callback's result or error
 * straight to the caller's `ImageListener`. `itemToNext` works in the other direction: it splits a
 * stored record's `words` into lines, picks fields out by label keywords, rebuilds the
 * type-specific bean and starts `IdentifyResultActivity`. `Translate` sends a bitmap to the Baidu
 * translate OCR client. The two private-looking helpers format the contents of its result as text.
 */
package com.taldano.scan.manager

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.BankCardParams
import com.baidu.ocr.sdk.model.BankCardResult
import com.baidu.ocr.sdk.model.GeneralParams
import com.baidu.ocr.sdk.model.GeneralResult
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.baidu.translate.ocr.OcrCallback
import com.baidu.translate.ocr.OcrClientFactory
import com.baidu.translate.ocr.entity.OcrContent
import com.baidu.translate.ocr.entity.OcrResult
import com.taldano.scan.bean.BankCardResultBean
import com.taldano.scan.bean.GeneralResultBean
import com.taldano.scan.bean.IDCardResultBackBean
import com.taldano.scan.bean.IDCardResultBean
import com.taldano.scan.bean.OcrResponseResultBean
import com.taldano.scan.bean.PassportResultBean
import com.taldano.scan.constant.StrConstant
import com.taldano.scan.entity.db.IdentifyLibInfo
import com.taldano.scan.ui.activity.IdentifyResultActivity

import java.io.File
import java.util.ArrayList

/**
 * Declares no fields, so no state is shared between calls, and every method works only from its
 * arguments.
 */
object IdentifyManager {

    /*
  * 通用识别
   *
    * */

    internal fun recognizeGeneralBasic(context: Context, filePath: String, listener: ImageListener) {
        // `GeneralParams` is the general-text request type; the other recognizers use their own
        // params classes or the generic `OcrRequestParams`.
        val param = GeneralParams()
        param.detectDirection = true //可以识别出图片翻转180度
        param.imageFile = File(filePath)

        // The SDK delivers the answer later through this callback, so the method returns before
        // any result exists. Exactly one of `onResult` or `onError` is relayed to `listener`.
        OCR.getInstance(context).recognizeGeneral(param, object : OnResultListener<GeneralResult> {
            override fun onResult(result: GeneralResult) {
                listener.onResult(result)
            }

            override fun onError(error: OCRError) {
                listener.onError(error)
            }
        })

    }

    /*
  *手写体识别
  */
    internal fun recognizeHandwriting(context: Context, filePath: String, listener: ImageListener) {
        val param = OcrRequestParams()
        param.imageFile = File(filePath)
        // Passes the whole `OcrResponseResult` object on, unlike `recReceipt` and
        // `recognizeDrivingLicense`, which pass only its `jsonRes` string.
        OCR.getInstance(context).recognizeHandwriting(param, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                listener.onResult(result)
            }

            override fun onError(error: OCRError) {
                listener.onError(error)
            }


        })
    }

    /*
   *营业执照识别
   */
    internal fun recognizeBusinessLicense(context: Context, filePath: String, listener: ImageListener) {
        // Uses the generic `OcrRequestParams` with only the image set, so no direction detection
        // is requested here.
        val param = OcrRequestParams()
        param.imageFile = File(filePath)
        OCR.getInstance(context).recognizeBusinessLicense(param, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                // The listener is generic, so it has to cast the result back to the expected type.
                listener.onResult(result)
            }

            override fun onError(error: OCRError) {
                listener.onError(error)
            }
        })
    }

    /*
    * 银行卡识别
    * */
    internal fun recognizeBankCard(context: Context, filePath: String, listener: ImageListener) {
        var param = BankCardParams()
        param.imageFile = File(filePath)
        // The typed `BankCardResult` is passed on as is, and the listener receives it through its
        // general `onResult`.
        OCR.getInstance(context).recognizeBankCard(param, object : OnResultListener<BankCardResult> {
            override fun onResult(result: BankCardResult) {
                listener.onResult(result)
            }

            override fun onError(error: OCRError) {
                listener.onError(error)
            }


        })
    }

    /*
* 身份证识别
*/
    internal fun recognizeIDCard(context: Context, filePath: String, listener: ImageListener, index: Int) {
        var param = IDCardParams()
        param.imageFile = File(filePath)

        // Only an exact match with `IDENTIFY_IDCARD` selects the front side; every other `index`
        // value, including `IDENTIFY_IDCARD_BACK`, asks for the back side.
        if (index == StrConstant.IDENTIFY_IDCARD) {
            param.idCardSide = IDCardParams.ID_CARD_SIDE_FRONT
        } else {
            param.idCardSide = IDCardParams.ID_CARD_SIDE_BACK
        }

        OCR.getInstance(context).recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult) {
                listener.onResult(result)
            }

            override fun onError(error: OCRError) {
                listener.onError(error)
            }

        })
    }

    /*
   * 按识别类型转换已保存的内容并打开结果页
   *
    * */

    internal fun itemToNext(context: Context, info: IdentifyLibInfo) {
        // Chooses the rebuild by `info.type`, and a type with no branch does nothing. Each branch
        // starts `IdentifyResultActivity` with the same five extras. `isLocalData` is always true,
        // marking the data as coming from a saved record. Every branch uses `imgPath!!`, so a
        // record with a null image path throws.
        when (info.type) {
            StrConstant.IDENTIFY_TXT -> {
                // Each line of the saved text becomes one list entry. Empty lines are kept, so
                // "a\n\nb" gives ["a", "", "b"].
                val tokens = info.words?.split("\n")
                val list: MutableList<String> = ArrayList()
                // Unlike the keyword branches, which skip parsing when `words` is null, this `!!`
                // throws on a null `words`.
                tokens!!.forEach { list.add(it) }
                list.let {
                    val generalResultBean = GeneralResultBean(list)
                    val intent: Intent = Intent(context, IdentifyResultActivity::class.java)
                    intent.putExtra("bean", generalResultBean)
                    intent.putExtra("index", info.type)
                    intent.putExtra("path", info.imgPath!!)
                    intent.putExtra("isLocalData", true)
                    intent.putExtra("id", info.id)
                    context.startActivity(intent)


                }


            }
            StrConstant.IDENTIFY_BUSINESS_LICENSE -> {
                val tokens = info.words?.split("\n")
                var registeredCapital = ""
                var creditCode = ""
                var companyName = ""
                var legalPerson = ""
                var licenseCode = ""
                var composition = ""
                var establishDate = ""
                var address = ""
                var businessScope = ""
                var companyType = ""
                var validityPeriod = ""
                // With null `words` every field stays "", and the bean is still built and the
                // screen opened.
                tokens?.let {
                    for (token in tokens) {

                        // A `when` without a subject takes the first branch whose test is true, so
                        // each line fills at most one field. The branch order decides conflicts;
                        // for example, a line holding both "地址" and "类型" is stored as `address`.
                        // Here the whole line, label included, is stored, and a later matching
                        // line overwrites an earlier one.
                        when {
                            token.contains("注册资本") -> registeredCapital = token

                            token.contains("社会信用代码") -> creditCode = token

                            token.contains("单位名称") -> companyName = token

                            token.contains("法人") -> legalPerson = token

                            token.contains("证件编号") -> licenseCode = token

                            token.contains("组成形式") -> composition = token

                            token.contains("成立日期") -> establishDate = token

                            token.contains("地址") -> address = token

                            token.contains("经营范围") -> businessScope = token

                            token.contains("类型") -> companyType = token

                            token.contains("有效期") -> validityPeriod = token
                            else -> {

                            }

                        }

                    }

                }

                // The bean takes eleven positional strings, so their order here must match the
                // constructor order.
                val result = OcrResponseResultBean.WordResult(registeredCapital, creditCode,
                        companyName, legalPerson, licenseCode, composition, establishDate,
                        address, businessScope, companyType, validityPeriod)
                // The result screen tells bean types apart by `index`, so the `bean` and `index`
                // extras must agree.
                val intent: Intent = Intent(context, IdentifyResultActivity::class.java)
                intent.putExtra("bean", result)
                intent.putExtra("index", info.type)
                intent.putExtra("path", info.imgPath!!)
                intent.putExtra("isLocalData", true)
                intent.putExtra("id", info.id)
                context.startActivity(intent)
            }
            StrConstant.IDENTIFY_BANK_CARD -> {
                var bankCardNumber = ""
                var bankName = ""
                var bankCardType = ""
                val tokens = info.words?.split("\n")
                tokens?.let {

                    for (token in tokens) {

                        when {
                            // `split(":")[1]` keeps only the text between the first and second
                            // ASCII colon. For example, "银行卡号:6222" gives "6222", so a matched
                            // line needs at least one ASCII colon. "名称" is tested first, so a line
                            // holding both "名称" and "类型" becomes `bankName`.
                            token.contains("名称") -> bankName = token.split(":")[1]

                            token.contains("银行卡号") -> bankCardNumber = token.split(":")[1]

                            token.contains("类型") -> bankCardType = token.split(":")[1]
                            else -> {

                            }

                        }

                    }

                }
                // The positional order is number, bank name, type, which is the reverse of how the
                // fields are declared above.
                val bankCardResultBean = BankCardResultBean(bankCardNumber, bankName, bankCardType)
                val intent: Intent = Intent(context, IdentifyResultActivity::class.java)
                intent.putExtra("bean", bankCardResultBean)
                intent.putExtra("index", info.type)
                intent.putExtra("path", info.imgPath!!)
                intent.putExtra("isLocalData", true)
                intent.putExtra("id", info.id)
                context.startActivity(intent)


            }
            StrConstant.IDENTIFY_IDCARD -> {
                var name = ""
                var sex = ""
                var year_month = ""
                var national = ""
                var id_num = ""
                var address = ""
                val tokens = info.words?.split("\n")
                tokens?.let {

                    for (token in tokens) {

                        when {
                            // Front-side lines keep only the text after the ASCII colon, in the
                            // same way as the bank-card branch. For example, "姓名:X" stores "X".
                            token.contains("姓名") -> name = token.split(":")[1]

                            token.contains("性别") -> sex = token.split(":")[1]

                            token.contains("民族") -> national = token.split(":")[1]

                            token.contains("出生年月") -> year_month = token.split(":")[1]

                            token.contains("地址") -> address = token.split(":")[1]

                            token.contains("身份证号码") -> id_num = token.split(":")[1]

                            else -> {

                            }

                        }

                    }

                }
                // The two leading zeros and the "front" tag are fixed values. The only parts taken
                // from the saved text are the six parsed strings.
                val front = IDCardResultBean(0, 0, address, id_num, year_month,
                        name, sex, national, "front"
                )
                val intent: Intent = Intent(context, IdentifyResultActivity::class.java)
                intent.putExtra("bean", front)
                intent.putExtra("index", info.type)
                intent.putExtra("isLocalData", true)
                intent.putExtra("id", info.id)
                intent.putExtra("path", info.imgPath!!)
                context.startActivity(intent)
            }
            StrConstant.IDENTIFY_IDCARD_BACK -> {
                var issueAuthority = ""
                var signDate: String = ""
                var expiryDate: String = ""
                val tokens = info.words?.split("\n")
                tokens?.let {

                    for (token in tokens) {

                        when {
                            // A line containing "有效期" fills `signDate`, and "失效期" fills
                            // `expiryDate`.
                            token.contains("有效期") -> signDate = token.split(":")[1]

                            token.contains("失效期") -> expiryDate = token.split(":")[1]

                            token.contains("签发机关") -> issueAuthority = token.split(":")[1]
                            else -> {

                            }

                        }

                    }

                }

                // Only the last three arguments come from the saved text; "back", "" and "normal"
                // are fixed.
                val backBean = IDCardResultBackBean(
                        "back", "",
                        "normal", signDate, expiryDate, issueAuthority
                )
                val intent: Intent = Intent(context, IdentifyResultActivity::class.java)
                intent.putExtra("bean", backBean)
                intent.putExtra("index", info.type)
                intent.putExtra("path", info.imgPath!!)
                intent.putExtra("isLocalData", true)
                intent.putExtra("id", info.id)
                context.startActivity(intent)
            }
            StrConstant.IDENTIFY_HUZHAO -> {
                // 未识别的字段保持为空
                val empty: PassportResultBean.ItemBean? = null
                var validDate: PassportResultBean.ItemBean? = null
                var issueDate: PassportResultBean.ItemBean? = null
                var issueAuthority: PassportResultBean.ItemBean? = null
                var number: PassportResultBean.ItemBean? = null
                var birthPlace: PassportResultBean.ItemBean? = null
                var issuePlace: PassportResultBean.ItemBean? = null
                var englishName: PassportResultBean.ItemBean? = null
                var name: PassportResultBean.ItemBean? = null
                var nationality: PassportResultBean.ItemBean? = null
                var countryCode: PassportResultBean.ItemBean? = null
                var birthDate: PassportResultBean.ItemBean? = null
                var gender: PassportResultBean.ItemBean? = null
                val tokens = info.words?.split("\n")
                tokens?.let {

                    for (token in tokens) {
                        // This searches for the full-width colon "：", not the ASCII ":". If it is
                        // missing, `indexOf` returns -1 and `substring(0)` keeps the whole line.
                        // "护照号码：E123" gives "E123", but "护照号码:E123" is kept whole.
                        val colonIndex = token.indexOf("：")
                        when {
                            // Each match builds a fresh `ItemBean` holding only `words`. Fields
                            // whose label never appears stay null rather than empty items.
                            token.contains("国家码") -> countryCode = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            // "护照签发地点" is tested before "签发机关" and "签发日期", so a line naming the
                            // issue place is never taken as the authority or the date.
                            token.contains("护照签发地点") -> issuePlace = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            token.contains("有效期至") -> validDate = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            token.contains("签发机关") -> issueAuthority = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            token.contains("护照号码") -> number = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            token.contains("签发日期") -> issueDate = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            token.contains("出生地点") -> birthPlace = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            // "姓名" is tested before "拼音简称", so a line containing both is stored as
                            // name.
                            token.contains("姓名") -> name = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            token.contains("拼音简称") -> englishName = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            token.contains("国籍") -> nationality = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            token.contains("生日") -> birthDate = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            token.contains("性别") -> gender = PassportResultBean.ItemBean().apply { words = token.substring(colonIndex + 1) }

                            else -> {

                            }
                        }
                    }
                }

                // `empty` is always null, so the third and sixth constructor slots are never
                // filled from saved text. The other twelve follow the constructor's positional
                // order.
                val wordResult = PassportResultBean.WordResult(countryCode, issuePlace, empty,
                        validDate, issueAuthority, empty, number, issueDate,
                        birthPlace, name, englishName, nationality, birthDate, gender)

                val intent: Intent = Intent(context, IdentifyResultActivity::class.java)
                intent.putExtra("bean", wordResult)
                intent.putExtra("index", info.type)
                intent.putExtra("isLocalData", true)
                intent.putExtra("id", info.id)
                intent.putExtra("path", info.imgPath!!)
                context.startActivity(intent)
            }
            StrConstant.IDENTIFY_DRIVING_LICENSE -> {
                var validFrom: String = ""
                var firstIssueDate: String = ""
                var address: String = ""
                var licenseNumber: String = ""
                var vehicleClass: String = ""
                var name: String = ""
                var validPeriod: String = ""
                var nationality: String = ""
                var birthDate: String = ""
                var gender: String = ""
                val tokens = info.words?.split("\n")
                tokens?.let {

                    for (token in tokens) {

                        when {
                            // Like the business-licence branch, each field keeps the whole line,
                            // label included, and the first matching test wins.
                            token.contains("姓名") -> name = token

                            // "有效起始日期" is tested before "有效期限"; a line containing both goes to
                            // validFrom.
                            token.contains("有效起始日期") -> validFrom = token

                            token.contains("出生日期") -> birthDate = token

                            token.contains("证号") -> licenseNumber = token

                            token.contains("住址") -> address = token

                            token.contains("初次领证日期") -> firstIssueDate = token

                            token.contains("国籍") -> nationality = token

                            token.contains("准驾车型") -> vehicleClass = token

                            token.contains("性别") -> gender = token

                            token.contains("有效期限") -> validPeriod = token

                            else -> {

                            }
                        }
                    }
                }

                // Arguments are positional, in the constructor's order.
                val wordResult = OcrResponseResultBean.WordResultJiaShiZheng(name, validFrom, birthDate, licenseNumber, address, firstIssueDate,
                        nationality, vehicleClass, gender, validPeriod)
                // Sends the `WordResultJiaShiZheng` bean under `bean` with this record's type as
                // `index`.
                val intent: Intent = Intent(context, IdentifyResultActivity::class.java)
                intent.putExtra("bean", wordResult)
                intent.putExtra("index", info.type)
                intent.putExtra("path", info.imgPath!!)
                intent.putExtra("isLocalData", true)
                intent.putExtra("id", info.id)
                context.startActivity(intent)
            }
            StrConstant.IDENTIFY_HAND_WRITE_TXT -> {
                val tokens = info.words?.split("\n")
                val list: MutableList<String> = ArrayList()
                // The same line-per-entry rebuild as the plain-text branch, with the same `!!` on
                // `words`.
                tokens!!.forEach { list.add(it) }
                list.let {
                    val generalResultBean = GeneralResultBean(list)
                    val intent: Intent = Intent(context, IdentifyResultActivity::class.java)
                    intent.putExtra("bean", generalResultBean)
                    intent.putExtra("index", info.type)
                    intent.putExtra("path", info.imgPath!!)
                    intent.putExtra("isLocalData", true)
                    intent.putExtra("id", info.id)
                    context.startActivity(intent)

                }
            }

        }

    }

    /*
  * 护照识别
  * */
    fun recognizePassport(ctx: Context?, filePath: String?, listener: ImageListener) {
    }

    /**
     * Unlike the recognize methods, this has only a success callback and never calls
     * `listener.onError`.
     */
    fun Translate(context: Context, filePath: String, listener: ImageListener) {
        // Builds a path under the app-specific external "image" directory and creates any missing
        // parent directories.
        val file = File(context.getExternalFilesDir("image"), filePath)

        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }


        // Decodes the image straight from `filePath` as given; `decodeFile` returns null if the
        // file cannot be decoded.
        val bitmap = BitmapFactory.decodeFile(filePath)

        // Builds a new translate-OCR client on every call with the given credentials.
        val ocrClient = OcrClientFactory.create(context, "YOUR_APP_ID", "YOUR_APP_SECRET")
        // Requests recognition of Chinese ("zh") text with translation into English ("en").
        ocrClient.getOcrResult("zh", "en", bitmap, object : OcrCallback {
            override fun onOcrResult(ocrResult: OcrResult?) {
                Log.i("dddd", "ocrResult=" + ocrResult?.error)
                // Logs only the `error` field; the formatted contents string from
                // `toContentsString` is not used here.
                ocrResult?.contents.toContentsString()
                // Forwards the raw contents list, which is null when `ocrResult` or its `contents`
                // is null.
                listener.onResult(ocrResult?.contents)

            }
        })


    }

    /**
     * This is a member extension, so it can only be called where `IdentifyManager` is the receiver
     * in scope. It follows the `joinToString` layout: null or empty gives "[]", and two items give
     * "[<a>, <b>]".
     */
    fun List<OcrContent>?.toContentsString(): String {
        this ?: return "[]"
        iterator().run {
            if (!hasNext()) return "[]"
            val sb = StringBuilder()
            sb.append('[')
            while (true) {
                // Each item goes through `toContentString`, which starts with a newline, so every
                // item starts on its own line inside the brackets.
                sb.append(next().toContentString())
                // The separator is added only after the check for another element, so there is no
                // trailing ", " before the closing bracket.
                if (!hasNext()) return sb.append(']').toString()
                sb.append(',').append(' ')
            }
        }
    }


    /**
     * 票据识别
     * @param ctx
     * @param filePath
     * @param listener
     */
    fun recReceipt(ctx: Context?, filePath: String?, listener: ImageListener) {
        val param = OcrRequestParams()
        param.imageFile = File(filePath)
        // Asks the service to detect rotated images, using the raw `detect_direction` key that
        // `putParam` accepts.
        param.putParam("detect_direction", "true")

        OCR.getInstance(ctx).recognizeReceipt(param, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                // Hands the listener the raw JSON string from `jsonRes` rather than the result
                // object, so the receiver must parse it.
                listener.onResult(result.jsonRes)

            }

            override fun onError(error: OCRError) {
                listener.onError(error)
            }

        })
    }

    /**
     * 识别驾驶证
     */
    fun recognizeDrivingLicense(ctx: Context?, filePath: String?, listener: ImageListener) {
        val param = OcrRequestParams()
        param.putParam("detect_direction", "true")
        param.imageFile = File(filePath)
        // Uses the same pattern as `recReceipt`: direction detection is on, and the raw JSON
        // string reaches the listener.
        OCR.getInstance(ctx).recognizeDrivingLicense(param, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                listener.onResult(result.jsonRes)
            }

            override fun onError(error: OCRError) {
                listener.onError(error)
            }

        })


    }


    /**
     * A null item gives the literal "null"; any other item gives "\n OcrContent{src='…, dst='…,
     * rect=…, lineCount=…}", built from its source text, translated text, rectangle and line
     * count.
     */
    private fun OcrContent?.toContentString(): String {
        if (this == null) {
            return "null"
        } else {
            val sb = java.lang.StringBuilder()
            sb.append("\n OcrContent{")
            sb.append("src='").append(src)
            sb.append(", dst='").append(dst)
            sb.append(", rect=").append(rect.toString())
            sb.append(", lineCount=").append(lineCount)
            sb.append("}")
            return sb.toString()
        }
    }
}
