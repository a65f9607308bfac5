/*
 * Gathers app-wide constants on a companion object: integer codes for each recognition or
 * conversion mode, two web page addresses, the database file name and a mutable IS_IDENTIFY flag
 * that every caller shares.
 */
package com.taldano.scan.constant

class StrConstant {
    companion object {

        const val TRANSLATE : Int =6 //翻译
        const val IDENTIFY_TXT : Int =1//文本文件识别
        const val IDENTIFY_BUSINESS_LICENSE =2//营业执照识别
        const val IDENTIFY_BANK_CARD =3//银行卡识别
        const val IDENTIFY_IDCARD =4//身份证识别
        const val IDENTIFY_IDCARD_BACK =5//身份证识别背面
        const val IDENTIFY_RECEIPT =7//票据识别
        const val IDENTIFY_HUKOU =8//户口簿识别
        const val IDENTIFY_HUZHAO =9//护照识别
        const val IDENTIFY_DRIVING_LICENSE =10//驾驶证识别
        const val IDENTIFY_SCAN =11//扫描生成PDF
        const val IDENTIFY_SCAN_MORE_IMG =12//多张图片转文字Word
        const val IDENTIFY_SCAN_ONE_IMG =13//一张图片转文字Word
        const val IDENTIFY_HAND_WRITE_TXT =14//手写体识别
        const val IDENTIFY_ZILIAO =15//资料文件识别
        const val IDENTIFY_ZUOYE =16//作业笔记识别
        const val IDENTIFY_EXCEL =17//excel文件识别
        var IS_IDENTIFY: Boolean = false

        /**
         * Maps a mode code to a display label. Only IDENTIFY_ZILIAO (15) and IDENTIFY_ZUOYE (16)
         * have one, so any other code, such as 4, leaves str null and orEmpty returns an empty
         * string.
         */
        fun typeText(index :Int):String {
            var str : String? = null
            when (index) {
                IDENTIFY_ZILIAO -> str = "资料文件"
                IDENTIFY_ZUOYE -> str = "作业笔记"
            }
            return str.orEmpty()
        }

        const val WEB_FW_URL = "https://api.scanapp.example/file/app_aggre/1_2.html"//服务条款
        const val WEB_YS_URL = "https://api.scanapp.example/file/app_aggre/2_4.html"//隐私政策

        //数据库名称
        @JvmField
        var DB_NAME = "identifys.db"
    }
}
