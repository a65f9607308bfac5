/*
 * Response model with a nullable list of entries, each holding nullable words text.
 */
package com.taldano.scan.bean

/**
 * 百度手写文字识别返回
 */
class IdentityResult {
    var words_result: List<WordsResultBean>? = null

    class WordsResultBean {
        var words: String? = null
    }
}
