// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), not served by any registry: params of bank card recognition.
package com.baidu.ocr.sdk.model;

public class BankCardParams extends OcrRequestParams {
}
