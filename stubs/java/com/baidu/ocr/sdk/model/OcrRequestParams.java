// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), not served by any registry: a recognition request: the picture file and the form params sent with it.
package com.baidu.ocr.sdk.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class OcrRequestParams {
    private File imageFile;
    private final Map<String, String> params = new LinkedHashMap<>();

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getStringParams() {
        return params;
    }
}
