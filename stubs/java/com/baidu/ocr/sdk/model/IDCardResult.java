// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), not served by any registry: answer of ID card recognition (front or back).
package com.baidu.ocr.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCardResult {
    private final int direction, wordsResultNumber;
    private final String idCardSide, riskType, imageStatus;
    private final Word name, gender, ethnic, birthday, address, idNumber, issueAuthority, signDate, expiryDate;

    public IDCardResult(String json, String idCardSide) throws JSONException {
        JSONObject o = new JSONObject(json);
        JSONObject w = o.optJSONObject("words_result");
        if (w == null) w = new JSONObject();
        this.idCardSide = idCardSide;
        direction = o.optInt("direction", -1);
        wordsResultNumber = o.optInt("words_result_num", w.length());
        riskType = o.optString("risk_type", null);
        imageStatus = o.optString("image_status", null);
        name = word(w, "姓名");
        gender = word(w, "性别");
        ethnic = word(w, "民族");
        birthday = word(w, "出生");
        address = word(w, "住址");
        idNumber = word(w, "公民身份号码");
        issueAuthority = word(w, "签发机关");
        signDate = word(w, "签发日期");
        expiryDate = word(w, "失效日期");
    }

    private static Word word(JSONObject w, String label) {
        JSONObject f = w.optJSONObject(label);
        return f == null ? null : new Word(f.optString("words"));
    }

    public int getDirection() { return direction; }
    public int getWordsResultNumber() { return wordsResultNumber; }
    public String getIdCardSide() { return idCardSide; }
    public String getRiskType() { return riskType; }
    public String getImageStatus() { return imageStatus; }
    public Word getName() { return name; }
    public Word getGender() { return gender; }
    public Word getEthnic() { return ethnic; }
    public Word getBirthday() { return birthday; }
    public Word getAddress() { return address; }
    public Word getIdNumber() { return idNumber; }
    public Word getIssueAuthority() { return issueAuthority; }
    public Word getSignDate() { return signDate; }
    public Word getExpiryDate() { return expiryDate; }
}
