/*
 * Turns Baidu OCR SDK results into the app's own result beans. ID card and bank card results are
 * copied field by field with safe calls. Passport and handwriting results are mapped from JSON
 * with the shared Gson instance. Business licence and driving licence results are read from the
 * words_result object, and each field becomes a "label:value" string through getValue. Because
 * getValue swallows per-field errors, a partly recognised document still produces a bean.
 */
package com.taldano.scan.manager

import android.text.TextUtils
import com.baidu.ocr.sdk.model.BankCardResult
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.taldano.scan.bean.BankCardResultBean
import com.taldano.scan.bean.IDCardResultBackBean
import com.taldano.scan.bean.IDCardResultBean
import com.taldano.scan.bean.IdentityResult
import com.taldano.scan.bean.OcrResponseResultBean
import com.taldano.scan.bean.PassportResultBean
import com.taldano.scan.utils.GsonUtil
import com.taldano.scan.utils.StringUtil
import com.google.gson.JsonParseException
import org.json.JSONObject

public class BeanConversionManager {
    companion object {
        //自定义实体
        internal fun getIDCardResult(iDCardResult: IDCardResult): IDCardResultBean {
            // Each nested field is read with ?.words, so a field the SDK did not return becomes
            // null in the bean instead of throwing. Direction, word count and side are copied as
            // they are.
            return IDCardResultBean(iDCardResult.direction, iDCardResult.wordsResultNumber, iDCardResult.address?.words,
                iDCardResult.idNumber?.words, iDCardResult.birthday?.words, iDCardResult.name?.words, iDCardResult.gender?.words, iDCardResult.ethnic?.words, iDCardResult.idCardSide)
        }

        //自定义实体
        internal fun getIDCardBackResult(iDCardResult: IDCardResult): IDCardResultBackBean {
            // The back side uses the same IDCardResult type but keeps only the side, risk, image
            // status, dates and issuing authority; missing dates become null.
            return IDCardResultBackBean(iDCardResult.idCardSide, iDCardResult.riskType, iDCardResult.imageStatus, iDCardResult.signDate?.words, iDCardResult.expiryDate?.words,
                iDCardResult.issueAuthority?.words)
        }

        //自定义实体
        internal fun getBankCardResult(bankCardResult: BankCardResult): BankCardResultBean {
            // bankCardType?.name stores the type's enum constant name, or null when no type came
            // back.
            return BankCardResultBean(bankCardResult.bankCardNumber, bankCardResult.bankName, bankCardResult.bankCardType?.name)
        }

        /**
         * 护照识别结果
         *
         * @return
         */
        internal fun getPassportResult(json: String): PassportResultBean {
            //判断是否为空，空抛异常
            if (!TextUtils.isEmpty(json)) {
                return GsonUtil.getInstance().fromJson(json, PassportResultBean::class.java)
            } else {
                // An empty json string is reported as NullPointerException rather than being
                // passed to Gson.
                throw NullPointerException()
            }
        }

        internal fun getBusinessLicenseResult(ocrResponseResult: OcrResponseResult): OcrResponseResultBean.WordResult {
            // These two lines sit outside the try, so a JSONException from invalid jsonRes or from
            // a missing words_result object reaches the caller.
            val json = JSONObject(ocrResponseResult.jsonRes) //获取json
            val results = json.getJSONObject("words_result") //获取json () 根据后台的字段。
            try {
                //注册资本
                val registeredCapital = "注册资本:${getValue(results, "注册资本")}"

                //社会信用代码
                val creditCode = "社会信用代码:${getValue(results, "社会信用代码")}"

                //单位名称
                val companyName = "单位名称:${getValue(results, "单位名称")}"

                //法人
                val legalPerson = "法人:${getValue(results, "法人")}"


                //证件编号
                val licenseCode = "证件编号:${getValue(results, "证件编号")}"

                //组成形式
                val composition = "组成形式:${getValue(results, "组成形式")}"

                //成立日期
                val establishDate = "成立日期:${getValue(results, "成立日期")}"

                //地址
                val address = "地址:${getValue(results, "地址")}"

                //经营范围
                val businessScope = "经营范围:${getValue(results, "经营范围")}"

                //类型
                val companyType = "类型:${getValue(results, "类型")}"

                //有效期
                val validityPeriod = "有效期:${getValue(results, "有效期")}"



                // Arguments follow the constructor's parameter order.
                return OcrResponseResultBean.WordResult(registeredCapital,creditCode,companyName,legalPerson,
                    licenseCode,composition,establishDate,address,businessScope,companyType,validityPeriod)


            } catch (e: JsonParseException) {
                e.printStackTrace()
                // The caller only sees a bare NullPointerException; the original cause is just
                // printed.
                throw NullPointerException()
            }
        }

        /**
         * 手写体识别结果
         *
         * @return
         */
        internal fun getHandWriteResult(ocrResponseResult: OcrResponseResult): Any? {
            try {
                val json = JSONObject(ocrResponseResult.jsonRes)//获取json
                // The text is parsed into a JSONObject and re-serialised only to confirm it is
                // valid JSON before Gson maps it.
                return GsonUtil.getInstance().fromJson(json.toString(), IdentityResult::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Null means jsonRes could not be parsed or mapped, so callers must check for it.
            return null
        }


        //解析驾驶证识别结果
        internal fun getJiaShiZhengResult(json: String): OcrResponseResultBean.WordResultJiaShiZheng {
            // As with the business licence, a parse failure here or a missing words_result object
            // throws JSONException outside the try.
            val jsonObject = JSONObject(json) //获取json
            val results = jsonObject.getJSONObject("words_result") //获取json () 根据后台的字段。
            try {

                val name = "姓名:${getValue(results, "姓名")}"

                val validFrom = "有效起始日期:${getValue(results, "有效起始日期")}"

                val birthDate = "出生日期:${getValue(results, "出生日期")}"

                val licenseNumber = "证号:${getValue(results, "证号")}"

                val address = "住址:${getValue(results, "住址")}"

                val firstIssueDate = "初次领证日期:${getValue(results, "初次领证日期")}"

                val nationality = "国籍:${getValue(results, "国籍")}"

                val vehicleClass = "准驾车型:${getValue(results, "准驾车型")}"

                val gender = "性别:${getValue(results, "性别")}"

                val validPeriod = "有效期限:${getValue(results, "有效期限")}"


                // A field that is missing or unreadable still gets its label with an empty value;
                // for example, a missing gender gives "性别:".
                return OcrResponseResultBean.WordResultJiaShiZheng(name, validFrom, birthDate, licenseNumber,
                    address, firstIssueDate, nationality, vehicleClass, gender, validPeriod)

            } catch (e: JsonParseException) {
                e.printStackTrace()
                throw NullPointerException()
            }
        }

        //取出字段的 words 值，无法识别或出错时返回空串
        private fun getValue(json: JSONObject, str: String): String {
            try {
                // getJSONObject throws when the key is absent, and getString throws when "words"
                // is absent. Both are caught below, so {"法人":{"words":"X"}} gives "X" while a
                // missing 法人 entry gives "".
                val field = json.getJSONObject(str)
                var words : String? = null
                if (field != null) {
                    words  = field.getString("words")
                }
                // When StringUtil.isNull flags words, the value is "", so callers never receive
                // null.
                return if (StringUtil.isNull(words)) "" else words!!
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }


    }
}
