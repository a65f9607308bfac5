// Stand-in for the Baidu picture-translation SDK (com.baidu.translate.ocr), not served by any registry: one translated line.
package com.baidu.translate.ocr.entity;

import android.graphics.Rect;

public class OcrContent {
    private final String src, dst;
    private final Rect rect = new Rect();
    private final int lineCount;

    /** rect is "left top width height" as the service sends it. */
    public OcrContent(String src, String dst, String rect, int lineCount) {
        this.src = src;
        this.dst = dst;
        this.lineCount = lineCount;
        String[] n = rect.trim().split("\\s+");
        if (n.length == 4) {
            try {
                int l = Integer.parseInt(n[0]), t = Integer.parseInt(n[1]);
                this.rect.set(l, t, l + Integer.parseInt(n[2]), t + Integer.parseInt(n[3]));
            } catch (NumberFormatException ignored) {
                // keeps an empty rect
            }
        }
    }

    public String getSrc() {
        return src;
    }

    public String getDst() {
        return dst;
    }

    public Rect getRect() {
        return rect;
    }

    public int getLineCount() {
        return lineCount;
    }
}
