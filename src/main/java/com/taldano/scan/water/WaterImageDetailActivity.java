/*
 * Shows a banner of image URLs passed in the intent and saves all of them to the album on request.
 * The save button checks login first, then VIP status or a remaining count in the login data.
 * Passing either check starts download(), which fetches the first entry of imgUrls, copies it to
 * the album, removes it and calls itself again until count reaches zero. After the last image it
 * calls subUserArtCount once and closes the screen a second later. On open, a logged-in user's
 * info is refreshed so the cached user data is current.
 */
package com.taldano.scan.water;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.taldano.scan.AppImpl;
import com.taldano.scan.R;
import com.taldano.scan.base.BaseActivity;
import com.taldano.scan.login.LoginActivity;
import com.taldano.scan.vip.VipActivity;
import com.luck.picture.lib.tools.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.io.File;
import java.util.ArrayList;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WaterImageDetailActivity extends BaseActivity {

    ImageView ivBack;
    TextView tvTitle;
    TextView tvSave;
    RelativeLayout llT;
    private String title;
    private Bitmap bitmap = null;
    private String saveDir;
    PromptDialog dialog = null;
    Banner banner;

    private ArrayList<String> imgUrls;
    /**
     * Images still to save in the current run. It starts at the list size and drops by one for
     * each successful download.
     */
    int count = 0;

    @Override
    public int layoutID() {
        return R.layout.activity_clear_image_detail;
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvSave = findViewById(R.id.tvSave);
        llT = findViewById(R.id.llT);
        banner = findViewById(R.id.banner);

        dialog = new PromptDialog(this);
        // Downloads go to the app's external files subfolder CenterMaterial, and the same path is
        // later given to the media scanner.
        saveDir = AppImpl.Companion.getExternalFilesDirEx(this, "CenterMaterial").getAbsolutePath();
        if (getIntent() != null) {
            imgUrls = getIntent().getStringArrayListExtra("imgs");
            title = getIntent().getStringExtra("title");
            // count must equal the list size before any save starts, since download() finishes
            // only when count reaches zero.
            count = imgUrls.size();
        }
        tvTitle.setText("");
        tvSave.setOnClickListener(view -> {
            // A logged-out user is sent to login. A logged-in non-VIP user needs a count above
            // zero, so with getArtCount() of 0 the VIP screen opens and nothing downloads.
            if (AppImpl.Companion.isLogin()) {
                if (AppImpl.Companion.isVip()) {
                    dialog.showLoading("下载中，请稍等...");
                    download();
                } else {
                    if (AppImpl.Companion.getLoginData().getArtCount() > 0) {
                        dialog.showLoading("下载中，请稍等...");
                        download();
                    } else {
                        VipActivity.startActiviy(this);
                    }
                }
            } else {
                LoginActivity.startActiviy(this);
            }

        });
        ivBack.setOnClickListener(view -> {
            finish();
        });
        // This fetch only refreshes the cached user preference and does not change what the screen
        // shows.
        if (AppImpl.Companion.isLogin()) {
            getUserInfo();
        }
        // The banner gets its own copy: download() removes saved entries from imgUrls.
        banner.setAdapter(new BannerImageAdapter<String>(new ArrayList<>(imgUrls)) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                // Each page loads its URL with Glide into the holder's ImageView with 1-pixel
                // rounded corners.
                Glide.with(holder.itemView)
                        .load(data)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(1)))
                        .into(holder.imageView);
            }
        }).addBannerLifecycleObserver(this)//添加生命周期感知
                .setIndicator(new CircleIndicator(this));
    }


    /**
     * Saves the images one at a time, with each call handling only imgUrls.get(0). For three URLs
     * the list and count go 3, 2, 1, 0 together, and the finishing branch runs on the third
     * success. A failure stops the chain with list and count still matching, so pressing save
     * again resumes at the first unsaved image.
     */
    private void download() {
        // An empty or null list starts nothing and closes the loading dialog.
        if (imgUrls != null && imgUrls.size() > 0) {
            WaterDownloadUtil.get().download(imgUrls.get(0), saveDir, new WaterDownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String path) {
                    // Dialog, toast and list changes are posted to the UI thread, since views may
                    // only be touched there.
                    runOnUiThread(() -> {
                        // The scan broadcast names the save folder, not the single file; SaveUtils
                        // makes the album copy separately.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + new File(saveDir))));
                        SaveUtils.saveImgFileToAlbum(WaterImageDetailActivity.this, path);
                        count--;
                        // The size check keeps remove(0) from throwing on an empty list.
                        if (imgUrls.size() > 0) {
                            imgUrls.remove(0);
                        }
                        if (count == 0) {
                            // The count reduction is requested once per completed run, not once
                            // per image.
                            subUserArtCount();
                            dialog.dismiss();
                            ToastUtils.s(WaterImageDetailActivity.this, "图片已保存到相册");
                            // The Handler is created inside runOnUiThread, so finish() runs on the
                            // UI thread one second later.
                            new Handler().postDelayed(() -> {
                                finish();
                            }, 1000);
                        } else {
                            download();
                        }
                    });

                }

                @Override
                public void onDownloading(int progress) {
                    // Progress is only logged and is not shown.
                    Log.i("sfsfsf", "xiazai===" + progress);
                }

                @Override
                public void onDownloadFailed() {
                    // On failure the dialog closes and a toast is shown, with no retry.
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        ToastUtils.s(WaterImageDetailActivity.this, "下载失败");
                    });

                }
            });
        } else {
            // With nothing to download, the loading dialog that the click handler opened is closed
            // here.
            dialog.dismiss();
        }

    }

    /**
     * Sends an asynchronous GET with the stored token in the Authorization header. enqueue returns
     * at once, and ImageDetailUserInfoCallback handles the reply.
     */
    private void getUserInfo() {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url("https://api.app-server.example/app/user/getUserInfo").
                addHeader("Authorization", AppImpl.Companion.getToken())
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new ImageDetailUserInfoCallback(this));
    }

    /**
     * Uses the same request shape on the count endpoint, and ImageDetailArtCountCallback receives
     * the reply.
     */
    private void subUserArtCount() {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url("https://api.app-server.example/app/user/subUserArtCount").
                addHeader("Authorization", AppImpl.Companion.getToken())
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new ImageDetailArtCountCallback(this));
    }

    @Override
    public void initData() {

    }

    @Override
    public void startAction() {

    }
}
