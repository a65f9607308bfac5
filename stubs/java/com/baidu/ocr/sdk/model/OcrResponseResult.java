// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), not served by any registry: an answer handed on as its raw JSON.
package com.baidu.ocr.sdk.model;

public class OcrResponseResult {
    private final String jsonRes;

    public OcrResponseResult(String json) {
        jsonRes = json;
    }

    public String getJsonRes() {
        return jsonRes;
    }

    @Override
    public String toString() {
        return jsonRes;
    }
}
