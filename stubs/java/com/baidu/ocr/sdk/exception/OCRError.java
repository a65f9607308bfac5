// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), not served by any registry: a failed OCR call.
package com.baidu.ocr.sdk.exception;

/** errorCode is the service's error_code, an HTTP status, or one of the negative codes below. */
public class OCRError extends Exception {
    public static final int NETWORK_ERROR = -1; // no answer from the service
    public static final int DATA_ERROR = -2;    // an answer that cannot be read
    public static final int TOKEN_ERROR = -3;   // no access token could be had
    public static final int FILE_ERROR = -4;    // the picture file cannot be read

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "OCRError[" + errorCode + "] " + getMessage();
    }
}
