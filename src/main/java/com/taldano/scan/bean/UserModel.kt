package com.taldano.scan.bean

/**
 * 登录用户信息，Gson 按字段名读写（存于 Constants.PREFERENCE_USER_DATA）
 */
class UserModel(
    var id: String = "",
    var isVip: Boolean? = false,
    var trialCount: Int = 0,
    var artCount: Int = 0,
    var nickname: String? = null,
    var vipEndTime: String? = null,
    var avatar: String? = null
)
