// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), not served by any registry: params of ID card recognition.
package com.baidu.ocr.sdk.model;

public class IDCardParams extends OcrRequestParams {
    public static final String ID_CARD_SIDE_FRONT = "front";
    public static final String ID_CARD_SIDE_BACK = "back";

    public String getIdCardSide() {
        return getStringParams().get("id_card_side");
    }

    public void setIdCardSide(String side) {
        putParam("id_card_side", side);
    }
}
