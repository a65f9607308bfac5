/*
 * Finds how far down the screen the activity's window can show content, which is less than the
 * screen height when, for example, a soft keyboard covers part of it.
 */
package com.taldano.scan.utils;

import android.app.Activity;
import android.graphics.Rect;

public class DeviceUtil {

    /**
     * 屏幕可显示内容的底部位置（距屏幕顶部），取不到时用屏幕高度
     */
    public static int getContentHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The visible frame can still be empty (bottom 0) before the window is laid out, so the
        // full screen height from ScreenUtils is used instead.
        return rect.bottom > 0 ? rect.bottom : ScreenUtils.getScreenHeight(activity);
    }
}
