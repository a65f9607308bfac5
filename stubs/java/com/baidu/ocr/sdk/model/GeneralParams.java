// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), not served by any registry: params of general recognition.
package com.baidu.ocr.sdk.model;

public class GeneralParams extends OcrRequestParams {
    public boolean getDetectDirection() {
        return "true".equals(getStringParams().get("detect_direction"));
    }

    public void setDetectDirection(boolean detect) {
        putParam("detect_direction", String.valueOf(detect));
    }
}
