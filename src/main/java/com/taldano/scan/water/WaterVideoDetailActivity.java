/*
 * Plays one video from the URL in the intent and lets the user save it to the album. initView
 * trims any query string from URLs that contain mp4. It also wires the save button through the
 * same login, VIP and remaining-count checks as the image screen, and refreshes user info for
 * logged-in users. onResume starts playback behind a loading dialog, which closes when the player
 * is prepared or reports an error, and restarts the video on each completion. A successful
 * download requests the count reduction, copies the file to the album and closes the screen after
 * one second.
 */
package com.taldano.scan.water;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.taldano.scan.AppImpl;
import com.taldano.scan.R;
import com.taldano.scan.base.BaseActivity;
import com.taldano.scan.login.LoginActivity;
import com.taldano.scan.vip.VipActivity;
import com.luck.picture.lib.tools.ToastUtils;

import java.io.File;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WaterVideoDetailActivity extends BaseActivity {

    /**
     * The address used for both playback and download, possibly trimmed in initView.
     */
    private String imgUrl;
    ImageView ivBack;
    TextView tvTitle;
    TextView tvSave;
    RelativeLayout llT;
    VideoView video;
    private String title;
    private Bitmap bitmap = null;
    private String saveDir;
    ImageView ivCover;

    @Override
    public int layoutID() {
        return R.layout.activity_face_video_detail;
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvSave = findViewById(R.id.tvSave);
        llT = findViewById(R.id.llT);
        video = findViewById(R.id.video);
        ivCover = findViewById(R.id.ivCover);

        saveDir = AppImpl.Companion.getExternalFilesDirEx(this, "CenterMaterial").getAbsolutePath();
        if (getIntent() != null) {
            imgUrl = getIntent().getStringExtra("imgUrl");
            title = getIntent().getStringExtra("title");
        }
        // For example, a URL ending in clip.mp4?a=1 becomes the part before '?', so the query is
        // dropped for both playing and saving. URLs without mp4 keep their query.
        if (imgUrl.contains("mp4")) {
            int index = imgUrl.indexOf("?");
            if (index != -1) {
                imgUrl = imgUrl.substring(0, index);
            }
        }
        tvTitle.setText("");
        // The loading dialog is opened inside download() itself, so both successful checks lead
        // straight to it.
        tvSave.setOnClickListener(view -> {
            if (AppImpl.Companion.isLogin()) {
                if (AppImpl.Companion.isVip()) {
                    download();
                } else {
                    if (AppImpl.Companion.getLoginData().getArtCount() > 0) {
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
        // The reply only updates the cached user preference through VideoDetailUserInfoCallback.
        if (AppImpl.Companion.isLogin()) {
            getUserInfo();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the screen sets the path again and starts
        // playback anew behind a new loading dialog.
        if (!TextUtils.isEmpty(imgUrl)) {
            ivCover.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            video.setVideoPath(imgUrl);
            video.setVisibility(View.VISIBLE);
            // Calling start() before preparation is allowed, and VideoView begins playing once the
            // source is ready.
            video.start();
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                }
            });
            PromptDialog promptDialog = new PromptDialog(this);
            promptDialog.showLoading("视频正在准备...");
            // VideoView keeps one prepared listener, so this one replaces the listener set above
            // and closes the dialog when the source is ready.
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    promptDialog.dismiss();
                }
            });
            // A video that cannot be loaded closes the dialog too; VideoView then shows its error.
            video.setOnErrorListener((mp, what, extra) -> {
                promptDialog.dismiss();
                return false;
            });

            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Starting again on completion makes the video loop.
                    video.start();
                }
            });
        }
    }

    /**
     * Downloads the single video to saveDir. The dialog is a local variable, so each press opens
     * its own.
     */
    private void download() {
        PromptDialog dialog = new PromptDialog(this);
        dialog.showLoading("下载中，请稍等...");
        WaterDownloadUtil.get().download(imgUrl, saveDir, new WaterDownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                runOnUiThread(() -> {
                    // The count reduction is requested before the album copy is made, on the UI
                    // thread.
                    subUserArtCount();
                    dialog.dismiss();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + new File(saveDir))));
                    ToastUtils.s(WaterVideoDetailActivity.this, "视频已保存到相册");
                    // SaveUtils copies the file into the album from the path that the downloader
                    // reports.
                    SaveUtils.saveVideoToAlbum(WaterVideoDetailActivity.this, path);
                    // The Handler is made on the UI thread, so finish() runs there one second
                    // after the toast.
                    new Handler().postDelayed(() -> {
                        finish();
                    }, 1000);
                });

            }

            @Override
            public void onDownloading(int progress) {
                // Progress is only written to the log.
                Log.i("sfsfsf", "xiazai===" + progress);
            }

            @Override
            public void onDownloadFailed() {
                // On failure only the dialog closes and a toast appears, and no count change is
                // requested.
                runOnUiThread(() -> {
                    dialog.dismiss();
                    ToastUtils.s(WaterVideoDetailActivity.this, "下载失败");
                });

            }
        });
    }

    /**
     * Sends an asynchronous GET with the stored token as the Authorization header. The call
     * returns at once, and VideoDetailUserInfoCallback handles the reply.
     */
    private void getUserInfo() {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url("https://api.app-server.example/app/user/getUserInfo").
                addHeader("Authorization", AppImpl.Companion.getToken())
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new VideoDetailUserInfoCallback(this));
    }

    /**
     * Uses the same request form on the count endpoint, and VideoDetailArtCountCallback receives
     * the reply.
     */
    private void subUserArtCount() {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url("https://api.app-server.example/app/user/subUserArtCount").
                addHeader("Authorization", AppImpl.Companion.getToken())
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new VideoDetailArtCountCallback(this));
    }

    @Override
    public void initData() {

    }

    @Override
    public void startAction() {

    }
}
