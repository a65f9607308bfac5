package com.taldano.scan.ui.dialog

/**
 * 联系客服弹窗：MineFragment 只声明了这一类型的字段，未使用任何成员。
 */
class ContactCustomerDialogApi
