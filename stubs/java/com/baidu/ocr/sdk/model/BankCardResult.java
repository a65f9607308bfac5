// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), not served by any registry: answer of bank card recognition.
package com.baidu.ocr.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardResult {
    /** bank_card_type 0, 1, 2. */
    public enum BankCardType {Unknown, Debit, Credit}

    private final String bankCardNumber;
    private final String bankName;
    private final BankCardType bankCardType;

    public BankCardResult(String json) throws JSONException {
        JSONObject r = new JSONObject(json).getJSONObject("result");
        bankCardNumber = r.optString("bank_card_number");
        bankName = r.optString("bank_name");
        int type = r.optInt("bank_card_type");
        bankCardType = type == 1 ? BankCardType.Debit : type == 2 ? BankCardType.Credit : BankCardType.Unknown;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public BankCardType getBankCardType() {
        return bankCardType;
    }
}
