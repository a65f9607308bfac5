// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), not served by any registry: a recognised field value.
package com.baidu.ocr.sdk.model;

public class Word extends WordSimple {
    public Word(String words) {
        super(words);
    }
}
