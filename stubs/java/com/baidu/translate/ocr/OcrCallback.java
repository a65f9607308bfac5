// Stand-in for the Baidu picture-translation SDK (com.baidu.translate.ocr), not served by any registry: result callback, called on the main thread.
package com.baidu.translate.ocr;

import com.baidu.translate.ocr.entity.OcrResult;

public interface OcrCallback {
    void onOcrResult(OcrResult result);
}
