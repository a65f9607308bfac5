/*
 * Holds three string fields for a language: code, name and sort.
 */
package com.taldano.scan.bean;

public class LanguageModel {
    private String languageCode;
    private String language;
    private String sort;
}
