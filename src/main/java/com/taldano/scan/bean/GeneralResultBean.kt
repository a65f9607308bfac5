/*
 * Serializable holder for a non-null, mutable list of recognized text strings.
 */
package com.taldano.scan.bean

import java.io.Serializable

data class GeneralResultBean(
    var words_result:List<String>
):Serializable
