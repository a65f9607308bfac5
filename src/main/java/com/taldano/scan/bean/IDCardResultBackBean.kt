/*
 * Serializable holder for values read from an ID card's back side, with each field mutable and
 * nullable.
 */
package com.taldano.scan.bean

import java.io.Serializable

data class IDCardResultBackBean(
    var idCardSide: String?,
    var riskType: String?,
    var imageStatus: String?,
    /**
     * 签发日期
     */
    var signDate: String?,
    /**
     * 失效日期
     */
    var expiryDate: String?,
    /**
     * 签发机关
     */
    var issueAuthority: String?
) : Serializable
