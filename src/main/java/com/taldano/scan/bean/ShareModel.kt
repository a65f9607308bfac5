package com.taldano.scan.bean

/**
 * 分享内容：链接、标题、描述
 */
data class ShareModel(
    var url: String,
    var title: String,
    var description: String
)
