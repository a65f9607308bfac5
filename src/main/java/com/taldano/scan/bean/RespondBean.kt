package com.taldano.scan.bean

/**
 * 百度通用翻译返回
 */
class RespondBean {
    var from: String? = null
    var to: String? = null
    var trans_result: List<TransResultBean>? = null
    var error_code: String? = null
    var error_msg: String? = null

    class TransResultBean {
        var src: String? = null
        var dst: String? = null
    }
}
