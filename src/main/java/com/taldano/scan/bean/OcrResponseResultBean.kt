/*
 * Serializable value types for OCR responses: a generic envelope holds a log id, a text result
 * count and a payload whose shape is set by the type argument, drawn from the nested classes.
 */
package com.taldano.scan.bean

import java.io.Serializable

/**
 * Bounding T by Any keeps the payload non-null.
 */
data class OcrResponseResultBean<T : Any>(
    val log_id: String?,
    val words_result_num: String?,
    val words_result: T,
): Serializable{
    /**
     * The location stays untyped and nullable, while words is required.
     */
    data class Words(
        var location: Any?,
        var words: String,
    ): Serializable
    /**
     * Every field is nullable, so absent values stay null.
     */
    data class WordResult (
        var result_money: String?,
        var result_code: String?,
        var result_name: String?,
        var result_person: String?,
        var result_bcode: String?,
        var result_inc: String?,
        var result_date: String?,
        var result_address: String?,
        var result_range: String?,
        var result_type: String?,
        var result_sigle_date: String?
    ): Serializable
    /**
     * This has the same fields as WordResult, except that result_sigle_date is absent.
     */
    data class WordResultJiaShiZheng (
        var result_money: String?,
        var result_code: String?,
        var result_name: String?,
        var result_person: String?,
        var result_bcode: String?,
        var result_inc: String?,
        var result_date: String?,
        var result_address: String?,
        var result_range: String?,
        var result_type: String?
    ): Serializable
}
