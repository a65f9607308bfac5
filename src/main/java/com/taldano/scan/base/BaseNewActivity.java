/*
 * An abstract base activity that fixes a startup order for its subclasses: status bar styling,
 * then data setup, then the layout from bindLayout, then view binding, then business logic. It
 * also wraps the picture selector library. selectPicture opens the gallery under CHOOSE_REQUEST,
 * and onActivityResult passes the picked media to the overridable onPictureSelected hook.
 * Overridable flag methods control how the status bar looks.
 */
package com.taldano.scan.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.taldano.scan.R;
import com.taldano.scan.manager.GlideEngine;
import com.taldano.scan.utils.StatusBarUtil;
import com.taldano.scan.utils.Tt;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public abstract class BaseNewActivity extends AppCompatActivity {

    private boolean mIsDoubleBackPressExit;

    private long mLastBackPressMillis;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and before any layout is set, so the window styling is
        // in place ahead of the content.
        setStatusBar();
        super.onCreate(savedInstanceState);
        // initData runs before the layout exists, so overrides must not touch views. initView
        // comes after setContentView so that ButterKnife.bind can find the layout's views.
        initData();
        super.setContentView(bindLayout());
        initView();
        doBusiness();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void initData() {
    }

    protected void initView() {
        ButterKnife.bind(this);
    }

    protected abstract int bindLayout();
    protected void doBusiness() {
    }

    public void showToast(String msg) {
        Tt.show(this, msg);
    }

    public void showToastLong(String msg) {
        Tt.showLong(this, msg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results are handled here. Other request codes just reach super, and a pick
        // whose result is not RESULT_OK never calls the hook.
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    onPictureSelected(selectList);
                }

                break;
            default:
        }
    }

    /**
     * This is the overridable hook that receives the media list from a successful pick.
     */
    protected void onPictureSelected(List<LocalMedia> selectList) {
        for (LocalMedia localMedia : selectList) {
            localMedia.getPath();
            if (localMedia.isCompressed()) {
                localMedia.getCompressPath();
            } else {
                if (localMedia.isCut()) {
                    localMedia.getCutPath();
                }
            }
        }
    }

    /**
     * The picked items come back through onActivityResult under CHOOSE_REQUEST. A maxCount above 1
     * turns on multi-select, so 3 allows up to three items, while 1 or less gives single mode.
     * Width and height set the crop output size, and the two ratio values set the crop aspect.
     */
    public void selectPicture(int maxCount, boolean animation, int aspectRatioX, int aspectRatioY, int width, int height) {
        PictureSelector
                .create(this)
                .openGallery(PictureMimeType.ofAll())
                .imageSpanCount(4)
                .selectionMode(maxCount > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .maxSelectNum(maxCount)
                .isGif(false)
                .isCamera(true)//是否显示拍照按钮
                .cropImageWideHigh(width, height)
                .withAspectRatio(aspectRatioX, aspectRatioY)
                .maxVideoSelectNum(1)
                .videoMaxSecond(11)
                .scaleEnabled(true)
                .rotateEnabled(true)
                .videoQuality(1)
                .compressQuality(30)
                .recordVideoSecond(10)
                .compressSavePath(this.getCacheDir().getPath())//自定义缓存路径
                .minimumCompressSize(500)//小于500kb的图片不压缩
                .theme(R.style.picture_default_style)
                .loadImageEngine(GlideEngine.Companion.createGlideEngine())
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public void setDoubleBackPressExit(boolean doubleBackPressExit) {
        mIsDoubleBackPressExit = doubleBackPressExit;
    }

    /**
     * The defaults give a transparent bar with dark text. Returning false here makes setStatusBar
     * use the color from getStatusBarColor instead.
     */
    protected boolean isUseFullScreenMode() {
        return true;
    }

    protected boolean isUseBlackFontWithStatusBar() {
        return true;
    }

    /**
     * This is the runtime subclass's simple name, so a subclass named ScanActivity gets the tag
     * ScanActivity.
     */
    public String getActivityTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * This starts clazz from the given context, not necessarily this activity, with a bare intent
     * that has no extras or flags.
     */
    public void startActivity(final Context context, final Class clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }

    public void setStatusBar() {
        // Below API 23 nothing changes. Otherwise full screen mode makes the bar transparent and
        // skips the color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isUseFullScreenMode())
                StatusBarUtil.transparencyBar(this);
            else
                StatusBarUtil.setStatusBarColor(this, getStatusBarColor());

            if (isUseBlackFontWithStatusBar())
                StatusBarUtil.setLightStatusBar(this, true, isUseFullScreenMode());//使用黑色字体
        }
    }

    public void setStatusBar(int color, boolean translucent) {
        // This branches the same way as setStatusBar(), but uses the caller's color and passes
        // translucent to the dark-text call. The color is still ignored in full screen mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isUseFullScreenMode())
                StatusBarUtil.transparencyBar(this);
            else
                StatusBarUtil.setStatusBarColor(this, color);

            if (isUseBlackFontWithStatusBar())
                StatusBarUtil.setLightStatusBar(this, true, translucent);//使用黑色字体
        }
    }

    protected int getStatusBarColor() {
        return R.color.color_white;
    }
}
