/*
 * Serializable, mutable holder for ID card recognition results, which info fills from the Baidu
 * OCR SDK's IDCardResult.
 */
package com.taldano.scan.bean

import com.baidu.ocr.sdk.model.IDCardResult
import java.io.Serializable

data class IDCardResultBean(
    var direction: Int?,
    var wordsResultNumber: Int,
    var address: String?,
    var idNumber: String?,///*身份号码*/
    var birthday: String?,///*生日*/
    var name: String?,
    /*姓名*/
    var gender: String?,/*性别*/
    var ethnic: String?,/*民族*/
    var idCardSide: String?
) : Serializable {
    /**
     * Overwrites fields in place and returns this for chaining. Text fields take each result's
     * words and become null when that SDK field is null. address is not assigned, so it keeps its
     * current value.
     */
    internal fun info(iDCardResult: IDCardResult): IDCardResultBean {
        this.direction = iDCardResult.direction;
        this.wordsResultNumber = iDCardResult.wordsResultNumber;
        this.idNumber = iDCardResult.idNumber?.words;
        this.birthday = iDCardResult.birthday?.words;
        this.name = iDCardResult.name?.words;
        this.gender = iDCardResult.gender?.words;
        this.ethnic = iDCardResult.ethnic?.words;
        this.idCardSide = iDCardResult.idCardSide;
        return this;
    }


}
