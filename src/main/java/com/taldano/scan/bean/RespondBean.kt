/*
 * Response model with a nullable trans_result list; each entry's dst is nullable text.
 */
package com.taldano.scan.bean

/**
 * 百度通用翻译返回
 */
class RespondBean {
    var trans_result: List<TransResultBean>? = null

    class TransResultBean {
        var dst: String? = null
    }
}
