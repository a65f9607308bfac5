/*
 * Language entry whose language and languageCode are only read here. letters is the one field with
 * a setter, which FillData uses.
 */
package com.taldano.scan.sort;

/**
 * 语言列表项（assets/language.json），letters 为索引字母
 */
public class SortModel {
    private String language;
    private String languageCode;
    private String letters;

    public String getLanguage() {
        return language;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
