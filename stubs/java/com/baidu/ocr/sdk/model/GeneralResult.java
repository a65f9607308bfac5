// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), not served by any registry: answer of general recognition (words_result lines).
package com.baidu.ocr.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GeneralResult {
    private final List<WordSimple> wordList = new ArrayList<>();

    public GeneralResult(String json) throws JSONException {
        JSONArray lines = new JSONObject(json).optJSONArray("words_result");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            wordList.add(new Word(lines.getJSONObject(i).optString("words")));
        }
    }

    public List<WordSimple> getWordList() {
        return wordList;
    }

    @Override
    public String toString() {
        return "GeneralResult" + wordList;
    }
}
