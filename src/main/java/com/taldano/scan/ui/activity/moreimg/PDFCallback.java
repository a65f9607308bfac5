/*
 * Single-method callback that receives the finished PDF file.
 */
package com.taldano.scan.ui.activity.moreimg;

import java.io.File;

/**
 * PDF 生成完成（文件已关闭）回调
 */
public interface PDFCallback {
    void ok(File resultFile);
}
