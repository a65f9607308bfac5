/*
 * Models a passport scan result read from JSON with Gson annotations: the outer bean holds the log
 * id, the result count and a WordResult, whose fields each wrap one recognised value in an
 * ItemBean. All three types implement Serializable, so a whole result can be passed on as one
 * serialized object.
 */
package com.taldano.scan.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PassportResultBean(val log_id: String?, val words_result_num: String?, val words_result: WordResult) :
    Serializable {

    data class WordResult(
        @SerializedName("\u56FD\u5BB6\u7801")
        val guojia: ItemBean?,
        @SerializedName("\u62A4\u7167\u7B7E\u53D1\u5730\u70B9")
        val qianfadi: ItemBean?,
        val mRZCode2: ItemBean?,
        @SerializedName("\u6709\u6548\u671F\u81F3")
        val youxiaoqi: ItemBean?,
        @SerializedName("\u7B7E\u53D1\u673A\u5173")
        val qianfajiguan: ItemBean?,
        val mRZCode1: ItemBean?,
        @SerializedName("\u62A4\u7167\u53F7\u7801")
        val huzhaohaoma: ItemBean?,
        @SerializedName("\u7B7E\u53D1\u65E5\u671F")
        val qianfaTime: ItemBean?,
        @SerializedName("\u51FA\u751F\u5730\u70B9")
        val chushengdidian: ItemBean?,
        @SerializedName("\u59D3\u540D")
        val name: ItemBean?,
        @SerializedName("\u59D3\u540D\u62FC\u97F3")
        val namePingyin: ItemBean?,
        @SerializedName("\u56FD\u7C4D")
        val guoji: ItemBean?,
        @SerializedName("\u751F\u65E5")
        val birthday: ItemBean?,
        @SerializedName("\u6027\u522B")
        val sex: ItemBean?
    ) :
        Serializable

    /**
     * The text lives in a mutable var that defaults to null, so words stays null when an item
     * carries no words key.
     */
    class ItemBean : Serializable {
        var words: String? = null
    }

}
