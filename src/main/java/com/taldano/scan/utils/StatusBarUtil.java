/*
 * Changes the activity window's status bar through window flags and system UI visibility:
 * transparencyBar lets content draw behind a transparent bar, setStatusBarColor colors the bar
 * from a color resource, and setLightStatusBar sets dark or light icons.
 */
package com.taldano.scan.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 状态栏：透明、颜色、深色字体
 */
public class StatusBarUtil {
    /**
     * Layout-fullscreen with layout-stable lays content out under the status bar and keeps insets
     * steady while bars show or hide.
     */
    private static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        // Translucent status has to be cleared and bar backgrounds enabled; otherwise
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(FULL_SCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * @param colorId 颜色资源 id
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // ContextCompat resolves the resource id to a color int, so passing a raw color value
        // instead of an id throws Resources.NotFoundException.
        window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }

    /**
     * @param dark         true 为深色字体和图标
     * @param isFullScreen 内容是否延伸到状态栏下
     */
    public static void setLightStatusBar(Activity activity, boolean dark, boolean isFullScreen) {
        // Each call replaces the whole visibility value, so with isFullScreen false it also clears
        // the layout flags set by transparencyBar. For example, dark=true with isFullScreen=true
        // gives FULL_SCREEN plus LIGHT_STATUS_BAR.
        int flags = isFullScreen ? FULL_SCREEN : View.SYSTEM_UI_FLAG_VISIBLE;
        if (dark) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
