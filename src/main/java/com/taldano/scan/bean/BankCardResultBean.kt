/*
 * Serializable holder for a bank card's number, bank name and card type, each nullable.
 */
package com.taldano.scan.bean

import java.io.Serializable

data class BankCardResultBean(
    val bankCardNumber: String?,
    val bankName: String?,
    val bankCardType: String?
) : Serializable
