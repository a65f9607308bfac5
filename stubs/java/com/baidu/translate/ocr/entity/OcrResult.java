// Stand-in for the Baidu picture-translation SDK (com.baidu.translate.ocr), not served by any registry: the answer: an error code and the translated lines.
package com.baidu.translate.ocr.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** error 0 with contents, or another code (the service's error_code or one below) with null contents. */
public class OcrResult {
    public static final int ERROR_NETWORK = -1, ERROR_DATA = -2, ERROR_IMAGE = -3;

    private final int error;
    private final List<OcrContent> contents;

    public OcrResult(int error) {
        this(error, null);
    }

    private OcrResult(int error, List<OcrContent> contents) {
        this.error = error;
        this.contents = contents;
    }

    public static OcrResult parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        int code = Integer.parseInt(o.optString("error_code", "0").trim());
        if (code != 0) return new OcrResult(code);
        List<OcrContent> list = new ArrayList<>();
        JSONArray content = o.getJSONObject("data").optJSONArray("content");
        for (int i = 0; content != null && i < content.length(); i++) {
            JSONObject c = content.getJSONObject(i);
            list.add(new OcrContent(c.optString("src"), c.optString("dst"), c.optString("rect"), c.optInt("lineCount", 1)));
        }
        return new OcrResult(0, list);
    }

    public int getError() {
        return error;
    }

    public List<OcrContent> getContents() {
        return contents;
    }
}
