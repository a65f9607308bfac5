/*
 * Shows a list of page images in a horizontal pager that snaps one page at a time. From here the
 * user can rotate the page on screen, add an image, reorder the pages on an edit screen, or retake
 * them. init reads the path list from the intent and gives that same list to a CropImgAdapter. The
 * list is later replaced by the edit screen's result or grown by the picker. Submitting needs a
 * compressible adapter bitmap and a login. VIP users go straight through, other users spend a free
 * trial through a server call, and users with no trials left are sent to the VIP screen.
 */
package com.taldano.scan.ui.activity.moreimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.taldano.scan.AppImpl;
import com.taldano.scan.R;
import com.taldano.scan.base.BaseActivity;
import com.taldano.scan.bean.NetResponse;
import com.taldano.scan.bean.UserModel;
import com.taldano.scan.constant.StrConstant;
import com.taldano.scan.login.LoginActivity;
import com.taldano.scan.ui.activity.CameraActivity;
import com.taldano.scan.ui.adapter.CropImgAdapter;
import com.taldano.scan.utils.BitmapUtil;
import com.taldano.scan.utils.CameraFileUtil;
import com.taldano.scan.vip.VipActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ScanImageResultActivity extends BaseActivity {

    private CropImgAdapter adapter;
    private Bitmap cropBitmap;
    private RecyclerView cropRy;
    /**
     * 旋转
     */
    private View leftRote;
    private TextView tvNum;

    private View next;
    private View restart;
    /**
     * The last rotated page image; the same object is handed to the adapter as its stored bitmap.
     */
    private Bitmap rotateBmp;

    private String imgPath = "";
    private TextView tvRight;
    private String filePath;
    private View addImg;
    private View iv_left;
    private TextView tvTitle;
    private int index;

    /**
     * Puts the paths under "imgPath" and the index under "index"; init reads them back by these
     * exact keys.
     */
    public static void start(Activity activity, ArrayList<String> imgPaths, int index) {
        Intent intent = new Intent(activity, ScanImageResultActivity.class);
        intent.putExtra("imgPath", imgPaths);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    /**
     * 获取图片list集合
     */
    ArrayList<String> imgList = null;
    /**
     * Zero-based page the pager last settled on; -1 means no swipe has settled yet, which the
     * rotate and add handlers treat as page 0.
     */
    int currentPage = -1;
    /**
     * Request code for the edit screen; onActivityResult acts only on results carrying it.
     */
    private int REQUEST_CODE = 1000;

    private void init() {
        // init needs a non-empty list under "imgPath", because imgList.get(0) further down fails
        // on a missing or empty one.
        imgList = getIntent().getStringArrayListExtra("imgPath");
        index = getIntent().getIntExtra("index", 0);
        tvRight = findViewById(R.id.tvRight);
        tvRight.setText("编辑");
        tvRight.setVisibility(View.VISIBLE);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("图片裁剪");
        next = findViewById(R.id.next);
        restart = findViewById(R.id.restart);
        leftRote = findViewById(R.id.leftRote);
        addImg = findViewById(R.id.addImg);
        cropRy = findViewById(R.id.cropRy);
        tvNum = findViewById(R.id.tvNum);
        iv_left = findViewById(R.id.iv_left);
        findViewById(R.id.title_view).findViewById(2131231408).setVisibility(View.GONE);
        iv_left.setOnClickListener(v -> finish());
        // Retake opens the camera in scan mode and finishes this screen.
        restart.setOnClickListener(v -> {
            CameraActivity.Companion.start(ScanImageResultActivity.this, StrConstant.IDENTIFY_SCAN);
            finish();
        });
        // The edit screen gets the current list and answers through onActivityResult with
        // REQUEST_CODE.
        tvRight.setOnClickListener(v -> {
            ScanEditListActivity.start(ScanImageResultActivity.this, imgList, REQUEST_CODE);
        });

        adapter = new CropImgAdapter(imgList);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ScanImageResultActivity.this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        cropRy.setLayoutManager(linearLayoutManager);
        cropRy.setAdapter(adapter);
        // Stores a compressed bitmap of the first image, so next has a bitmap to compress even
        // when no page was rotated.
        adapter.setPos(0, BitmapUtil.getCompressBm(imgList.get(0)));

        // Snapping makes each fling settle on a single page, so findSnapView returns the page on
        // screen.
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(cropRy);

        tvNum.setText("1" + "/" + imgList.size());
        cropRy.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only settled scrolls update the counter, e.g. settling on the third image gives
                // pos 2 and shows "3/" plus the list size.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = helper.findSnapView(linearLayoutManager); //找到当前的View
                    int pos = linearLayoutManager.getPosition(centerView);
                    if (currentPage != pos) {
                        currentPage = pos;
                        tvNum.setText((currentPage + 1) + "/" + imgList.size());
                    }
                }
            }
        });
        // rotate starts from the first image's orientation and is not reset on swipes, so each
        // rotate press carries on from the last angle, whichever page it hits.
        rotate = BitmapUtil.getCameraPhotoOrientation(imgList.get(0));
        leftRote.setOnClickListener(v -> {
            // The page on screen: currentPage stays -1 until the first swipe settles.
            int page = Math.max(currentPage, 0);
            imgPath = imgList.get(page);
            // rotate steps down by 90 and wraps from -270 back to 0. The bitmap is then rotated by
            // rotate, e.g. from 0 one press gives rotate -90 and a -90 turn.
            if (rotate == -270) {
                rotate = 0;
            } else {
                rotate = rotate - 90;
            }
            // The bitmap is rebuilt from the file each time and turned by the whole angle, so
            // turns do not stack on an already rotated bitmap.
            rotateBmp = BitmapUtil.rotateBitmap(BitmapUtil.getCompressBm(imgPath), rotate);
            adapter.setPos(page, rotateBmp);
        });
        // The base class's picker returns its choice through onPictureSelected, which appends it
        // to the list.
        addImg.setOnClickListener(v -> selectPicture(1, false, 0, 0,
                720, 1280, false, true));
        /**
         * 提交
         */
        next.setOnClickListener(v -> {
            // Submission goes on only when the adapter's stored bitmap compresses to a non-null
            // result; otherwise the tap does nothing.
            if (CameraFileUtil.compressImage(ScanImageResultActivity.this
                    , adapter.getBitmap()) != null) {
                if (AppImpl.Companion.isLogin()) {

                    int trialCount = AppImpl.Companion.getLoginData().getTrialCount();
                    if (AppImpl.Companion.isVip()) {
                        ScanFinalResultActivity.Companion.start(ScanImageResultActivity.this
                                , imgList);
                        finish();
                    } else {
                        // Non-VIP users with trials left spend one on the server; moving on then
                        // happens in that call's callback, not here.
                        if (trialCount > 0) {
                            subUserTrialCount();
                        } else {
                            VipActivity.startActiviy(ScanImageResultActivity.this);
                        }
                    }
                } else {
                    LoginActivity.startActiviy(ScanImageResultActivity.this);
                }
            }
        });
    }

    /**
     * Asks the server, with the user's token, to subtract one free trial. The final result screen
     * opens only when the reply parses to status code 200. A failed request, an empty body or any
     * other status leaves the user on this screen with no message.
     */
    private void subUserTrialCount() {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url("https://api.scanapp.example/app/user/subUserTrialCount")
                .addHeader("Authorization", AppImpl.Companion.getToken())
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread; parsing and navigation run on
                // the UI thread through runOnUiThread.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                runOnUiThread(() -> {
                    Log.i("免费次数", "免费次数===" + result);
                    Gson gson = new Gson();
                    Type type = new TypeToken<NetResponse<UserModel>>() {
                    }.getType();
                    NetResponse<UserModel> netResponse
                            = gson.fromJson(result, type);
                    if (netResponse != null && netResponse.getStatusCode() == 200) {
                        ScanFinalResultActivity.Companion.start(ScanImageResultActivity.this, imgList);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Rotation angle in degrees applied by the rotate button, stepping 0, -90, -180, -270 and back
     * to 0.
     */
    int rotate;

    @Override
    public int layoutID() {
        return R.layout.activity_moreimg_crop;
    }

    @Override
    public void initView() {
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // The edit screen returns the reordered or trimmed list under "list". It replaces
            // imgList, so later adds and submits use the edited list. The stored bitmap then
            // stands for no page (each is drawn from its file) but stays for next.
            imgList = data.getStringArrayListExtra("list");
            adapter.setPos(-1, adapter.getBitmap());
            adapter.setData(imgList);
            // The pager goes back to the first page, as the counter says.
            cropRy.scrollToPosition(0);
            currentPage = 0;
            tvNum.setText("1" + "/" + imgList.size());
        }
    }

    @Override
    protected void onPictureSelected(List<? extends LocalMedia> list) {
        super.onPictureSelected(list);
        // From Android Q on, the picker's Q path is used, and earlier versions use the plain path;
        // only the first picked item is taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            filePath = list.get(0).getAndroidQToPath();
        } else {
            filePath = list.get(0).getPath();
        }
        // The picked image is appended to the same list instance the adapter holds, so setData
        // only needs a refresh. The counter keeps the current page.
        imgList.add(filePath);
        adapter.setData(imgList);
        adapter.notifyDataSetChanged();
        tvNum.setText((Math.max(currentPage, 0) + 1) + "/" + imgList.size());
    }

    @Override
    public void initData() {
    }

    @Override
    public void startAction() {
    }
}
