/*
 * Callback pair for OCR work: onResult takes a result of any type, and onError takes an OCRError.
 */
package com.taldano.scan.manager

import com.baidu.ocr.sdk.exception.OCRError

interface ImageListener {
    fun <T> onResult(result: T)

    fun onError(error: OCRError)
}
