package com.taldano.scan.bean

/**
 * 接口返回的统一外层结构
 */
class NetResponse<T>(
    var statusCode: Int = 0,
    var status: String? = null,
    var token: String? = null,
    var data: T? = null
)
