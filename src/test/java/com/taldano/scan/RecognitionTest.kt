/*
 * Runs the app's OCR flow under Robolectric against a scripted server, then checks
 * BeanConversionManager directly on canned JSON. OcrFlow.serve answers the token request and each
 * OCR endpoint by name, and logs every OCR request. OcrFlow.recognize starts HomeActivity to get
 * the token, then opens IdentifyResultActivity on a QR picture. Tests poll the result screen's
 * text, title and overlay, then compare the logged request with the picture and mode. The log is
 * shared between server threads and the test, so each case clears it first and expects exactly one
 * entry.
 */
package com.taldano.scan

import android.app.Activity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.baidu.ocr.sdk.model.BankCardResult
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.google.gson.JsonSyntaxException
import com.taldano.scan.bean.IdentityResult
import com.taldano.scan.manager.BeanConversionManager
import com.taldano.scan.ui.activity.IdentifyResultActivity
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URLDecoder
import java.util.Base64

/** Recognition plumbing shared with ResultActionsTest: the OCR service's answers and the result screen. */
object OcrFlow {
    /** What the OCR service received: endpoint, access_token from the query, the form fields. */
    data class Sent(val endpoint: String, val token: String?, val form: Map<String, String>)

    /** Answers the OCR token and each endpoint with [answers] (by endpoint name), recording what was sent. */
    fun serve(answers: Map<String, String>, sent: MutableList<Sent> = mutableListOf()): MockWebServer = network { r ->
        val path = r.requestUrl!!.encodedPath
        /**
         * The token request is answered here and never logged, so `sent` holds only OCR calls and
         * `sent.single()` counts just the recognition request. The token value is what `recognize`
         * waits for.
         */
        if (path == "/oauth/2.0/token") return@network json("""{"access_token":"24.tok","expires_in":2592000}""")
        /**
         * Decodes an urlencoded body into a map. For example, "image=ab%2Bc&detect_direction=true"
         * gives image="ab+c" and detect_direction="true". An empty body splits to [""], which the
         * filter drops. A repeated key keeps its last value.
         */
        val form = r.body.readUtf8().split("&").filter { it.isNotEmpty() }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        /**
         * The endpoint name is the path after the OCR prefix, for example
         * "/rest/2.0/ocr/v1/idcard" gives "idcard". This is the key looked up in `answers`.
         */
        val endpoint = path.removePrefix("/rest/2.0/ocr/v1/")
        /**
         * MockWebServer dispatches on its own threads while the test thread reads and clears the
         * same list, so adding is synchronized on the list.
         */
        synchronized(sent) { sent.add(Sent(endpoint, r.requestUrl!!.queryParameter("access_token"), form)) }
        /**
         * An endpoint with no scripted answer gets an error_code body rather than a failed
         * connection, so the app sees an error reply.
         */
        json(answers[endpoint] ?: """{"error_code":3,"error_msg":"Unsupported openapi method"}""")
    }

    /** HomeActivity takes the OCR token at start, as in the app; then the result screen opens with the intent its start() sends. */
    fun recognize(picture: File, index: Int): IdentifyResultActivity {
        // The token is cleared first so the wait below can only pass once HomeActivity has fetched
        // the token again in this run.
        AppImpl.access_token = ""
        val home = Robolectric.buildActivity(HomeActivity::class.java).create().get()
        waitUntil(20_000) { AppImpl.access_token == "24.tok" }
        // `start` launches from `home`, so the intent it builds is read back from home's shadow
        // and used to create the result activity with that exact intent.
        IdentifyResultActivity.start(home, picture.absolutePath, index, false)
        return Robolectric.buildActivity(IdentifyResultActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    fun text(a: Activity) = a.findViewById<EditText>(R.id.et_txt).text.toString()
    fun title(a: Activity) = a.findViewById<TextView>(R.id.tv_title).text.toString()
    /**
     * The content frame holds one child, the layout. A second child means the loading overlay is
     * still attached.
     */
    fun loading(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content).childCount > 1
    /**
     * Builds a line-list answer. For example, lines("a", "b") gives
     * {"log_id":1,"words_result_num":2,"words_result":[{"words":"a"},{"words":"b"}]}.
     */
    fun lines(vararg l: String) = """{"log_id":1,"words_result_num":${l.size},"words_result":[${l.joinToString(",") { """{"words":"$it"}""" }}]}"""
    /**
     * Builds a keyed-field answer. For example, fields("k" to "v") gives
     * {"log_id":1,"words_result":{"k":{"words":"v"}}}.
     */
    fun fields(vararg f: Pair<String, String>) = """{"log_id":1,"words_result":{${f.joinToString(",") { """"${it.first}":{"words":"${it.second}"}""" }}}}"""
}

@RunWith(RobolectricTestRunner::class)
class RecognitionTest {
    /**
     * Filled by the server threads through `serve`. Each test reads it only after waiting for the
     * screen to settle.
     */
    private val sent = mutableListOf<OcrFlow.Sent>()
    private var server: MockWebServer? = null

    @After
    fun stop() {
        // Shuts down the server a test started, so the next test can open its own server.
        server?.shutdown()
    }

    /** General recognition sends the picture to the general endpoint and shows its lines. */
    @Test
    fun generalRecognitionShowsTheLines() {
        server = OcrFlow.serve(mapOf("general" to OcrFlow.lines("第一行", "第二行")), sent)
        val pic = qrPicture("x")
        val a = OcrFlow.recognize(pic, 1)
        waitUntil(10_000) { OcrFlow.text(a).isNotEmpty() }
        // Each recognized line is followed by "\n", including the last, so two lines give
        // "第一行\n第二行\n".
        assertEquals("第一行\n第二行\n", OcrFlow.text(a))
        assertEquals("文字识别", OcrFlow.title(a))
        assertEquals(false, OcrFlow.loading(a))
        val s = sent.single()
        assertEquals("general", s.endpoint)
        assertEquals("24.tok", s.token)
        // The form's image field, once URL-decoded, must equal the plain standard Base64 of the
        // file's bytes.
        assertEquals(Base64.getEncoder().encodeToString(pic.readBytes()), s.form["image"])
        assertEquals("true", s.form["detect_direction"])
    }

    /** Each recognition type: its endpoint, the fields the app sent, the title and the text shown. */
    @Test
    fun eachTypeShowsItsFields() {
        // A single server answers every mode below. Indexes 4 and 5 both reach "idcard", and one
        // answer carries both front and back fields.
        server = OcrFlow.serve(mapOf(
            "handwriting" to OcrFlow.lines("手写一", "手写二"),
            "business_license" to OcrFlow.fields("单位名称" to "某公司", "法人" to "李四"),
            "bankcard" to """{"log_id":1,"result":{"bank_card_number":"6222 0001","bank_name":"工商银行","bank_card_type":1}}""",
            "idcard" to OcrFlow.fields("姓名" to "张三", "性别" to "男", "民族" to "汉", "出生" to "19900101", "住址" to "北京", "公民身份号码" to "110101199001010011",
                "签发机关" to "北京公安局", "签发日期" to "20200101", "失效日期" to "20300101"),
            "driving_license" to OcrFlow.fields("姓名" to "王五", "证号" to "D123", "准驾车型" to "C1"),
            "receipt" to OcrFlow.lines("发票", "金额 10元"),
            "passport" to OcrFlow.fields("姓名" to "赵六", "护照号码" to "E1234", "国籍" to "中国")), sent)
        // Each case gives the mode index, the expected title and the expected text. Labelled modes
        // list fields in a fixed order, with empty values for absent fields. The business licence
        // text starts with fields it was never sent. Bank card type 1 shows as "Debit". The
        // passport text uses a full-width colon after each label.
        val cases = listOf(
            Triple(14, "手写文稿识别", "手写一\n手写二\n"),
            Triple(2, "营业执照识别", "注册资本:\n社会信用代码:\n单位名称:某公司\n法人:李四\n证件编号:\n组成形式:\n成立日期:\n地址:\n经营范围:\n类型:\n有效期:\n"),
            Triple(3, "银行卡识别", "名称:工商银行\n银行卡号:6222 0001\n类型:Debit\n"),
            Triple(4, "身份证正面识别", "姓名:张三\n性别:男\n民族:汉\n出生年月:19900101\n地址:北京\n身份证号码:110101199001010011\n"),
            Triple(5, "身份证反面识别", "签发机关:北京公安局\n有效期:20200101\n失效期:20300101\n"),
            Triple(10, "驾驶证识别", "姓名:王五\n有效起始日期:\n出生日期:\n证号:D123\n住址:\n初次领证日期:\n国籍:\n准驾车型:C1\n性别:\n有效期限:\n"),
            Triple(7, "票据识别", "发票\n金额 10元\n"),
            Triple(9, "护照识别", "姓名：赵六\n护照号码：E1234\n国籍：中国\n"))
        val endpoints = mapOf(14 to "handwriting", 2 to "business_license", 3 to "bankcard", 4 to "idcard", 5 to "idcard",
            10 to "driving_license", 7 to "receipt", 9 to "passport")
        // The cases run in sequence, each recognizing a fresh picture in the same server and test.
        for ((index, title, text) in cases) {
            sent.clear()
            val pic = qrPicture("p$index")
            val a = OcrFlow.recognize(pic, index)
            // The text can appear before the overlay is removed, so both conditions are awaited
            // before the title and text are checked.
            waitUntil(10_000) { OcrFlow.text(a).isNotEmpty() && !OcrFlow.loading(a) }
            assertEquals("type $index", title, OcrFlow.title(a))
            assertEquals("type $index", text, OcrFlow.text(a))
            val s = sent.single()
            // Two cases map to the same endpoint, so the endpoint alone does not identify the
            // case. The id_card_side field below separates them.
            assertEquals(endpoints[index], s.endpoint)
            assertEquals("24.tok", s.token)
            assertEquals(Base64.getEncoder().encodeToString(pic.readBytes()), s.form["image"])
            // Modes 2, 3 and 14 have no form field beyond the image and token checks.
            when (index) {
                4 -> assertEquals("front", s.form["id_card_side"])
                5 -> assertEquals("back", s.form["id_card_side"])
                7, 10 -> assertEquals("true", s.form["detect_direction"])
                9 -> assertEquals(AppImpl.templateSign, s.form["templateSign"])
            }
        }
    }

    /** An error_code answer: the loading overlay goes and the text stays empty (ID card, receipt, driving licence); a passport says there is no result. */
    @Test
    fun errorAnswersLeaveNoText() {
        val error = """{"error_code":282810,"error_msg":"image recognize error"}"""
        server = OcrFlow.serve(mapOf("idcard" to error, "receipt" to error, "driving_license" to error, "passport" to error), sent)
        // Index 4, index 7 and index 10 leave the text empty on an error reply, so the text cannot
        // signal completion here.
        for (index in listOf(4, 7, 10)) {
            sent.clear()
            val a = OcrFlow.recognize(qrPicture("x"), index)
            // Completion is detected instead by the one logged request plus the overlay being
            // gone.
            waitUntil(10_000) { sent.size == 1 && !OcrFlow.loading(a) }
            assertEquals("", OcrFlow.text(a))
        }
        // The passport mode turns the same error reply into a fixed no-result message, so for it
        // the test can wait on the text.
        val a = OcrFlow.recognize(qrPicture("x"), 9)
        waitUntil(10_000) { OcrFlow.text(a).isNotEmpty() && !OcrFlow.loading(a) }
        assertEquals("暂无识别结果", OcrFlow.text(a))
    }

    /** BeanConversionManager: labelled lines, missing fields empty, and what bad JSON gives. */
    @Test
    fun parsersLabelFieldsAndRejectBadJson() {
        // A field whose words are "" and a field that is absent both give their bare label, for
        // example "类型:" and "注册资本:".
        val licence = BeanConversionManager.getBusinessLicenseResult(OcrResponseResult(OcrFlow.fields("法人" to "李四", "类型" to "")))
        assertEquals("法人:李四", licence.result_person)
        assertEquals("注册资本:", licence.result_money)
        assertEquals("类型:", licence.result_type)
        // A reply without words_result, and text that is not JSON, both raise JSONException
        // instead of returning an empty result.
        assertThrows(JSONException::class.java) { BeanConversionManager.getBusinessLicenseResult(OcrResponseResult("""{"log_id":1}""")) }
        assertThrows(JSONException::class.java) { BeanConversionManager.getBusinessLicenseResult(OcrResponseResult("not json")) }

        // A field object without a "words" key also gives a bare label. The test reads the licence
        // number from result_person and the gender from result_range.
        val licence2 = BeanConversionManager.getJiaShiZhengResult("""{"words_result":{"证号":{"words":"D1"},"性别":{}}}""")
        assertEquals("证号:D1", licence2.result_person)
        assertEquals("性别:", licence2.result_range)
        assertThrows(JSONException::class.java) { BeanConversionManager.getJiaShiZhengResult("image recognize error") }

        assertEquals("一", (BeanConversionManager.getHandWriteResult(OcrResponseResult(OcrFlow.lines("一"))) as IdentityResult).words_result!![0].words)
        // Unlike the licence parsers, the handwriting parser returns null for non-JSON input
        // instead of throwing.
        assertNull(BeanConversionManager.getHandWriteResult(OcrResponseResult("not json")))

        assertEquals("E1", BeanConversionManager.getPassportResult(OcrFlow.fields("护照号码" to "E1")).words_result.huzhaohaoma!!.words)
        // The passport parser raises NullPointerException on an empty string and
        // JsonSyntaxException on malformed text, so callers see two different exception types.
        assertThrows(NullPointerException::class.java) { BeanConversionManager.getPassportResult("") }
        assertThrows(JsonSyntaxException::class.java) { BeanConversionManager.getPassportResult("not json") }

        val front = BeanConversionManager.getIDCardResult(IDCardResult(OcrFlow.fields("姓名" to "张三"), "front"))
        // Missing ID card fields come back as null, not as labelled empty strings. The side passed
        // in is kept as given.
        assertEquals(listOf("张三", null, null, "front"), listOf(front.name, front.idNumber, front.address, front.idCardSide))
        val back = BeanConversionManager.getIDCardBackResult(IDCardResult(OcrFlow.fields("失效日期" to "2030"), "back"))
        assertEquals(listOf("2030", null, null), listOf(back.expiryDate, back.signDate, back.issueAuthority))
        val card = BeanConversionManager.getBankCardResult(BankCardResult("""{"result":{"bank_card_number":"62","bank_card_type":2}}"""))
        // A missing bank_name gives "", and bank_card_type 2 maps to "Credit".
        assertEquals(listOf("62", "", "Credit"), listOf(card.bankCardNumber, card.bankName, card.bankCardType))
    }
}
