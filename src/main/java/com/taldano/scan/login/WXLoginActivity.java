/*
 * Runs the WeChat sign-in screen and then finishes the login against the app server. The login
 * button works only after the agreement box is ticked and the WeChat client is installed; it sends
 * an auth request through the SDK. The result comes back as a broadcast with WX_LOGIN_ACTION,
 * which the inner receiver passes to loginByWX. That method posts the parsed user info as a form,
 * decodes the Base64 reply into a NetResponse, stores the user data on status 1 and closes the
 * screen. After a failed call or a handled reply it also sends the WX_LOGIN_FAILED broadcast.
 */
package com.taldano.scan.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taldano.scan.AppImpl;
import com.taldano.scan.R;
import com.taldano.scan.base.BaseActivity;
import com.taldano.scan.bean.NetResponse;
import com.taldano.scan.bean.WXInfo;
import com.taldano.scan.constant.Constants;
import com.taldano.scan.prefrences.PreferencesRepository;
import com.taldano.scan.utils.Base64;
import com.taldano.scan.utils.DeviceInfoModel;
import com.taldano.scan.utils.Tt;
import com.taldano.scan.web.WebActivity;
import com.taldano.scan.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The BaseActivity hooks are left empty, and all setup happens directly in onCreate.
 */
public class WXLoginActivity extends BaseActivity {
    /**
     * Created and registered with the app ID in onCreate, then used by the click handler to check
     * the install and send the auth request.
     */
    private IWXAPI api;
    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private WXLoginReceiver receiver;
    /**
     * Mirrors the agreement checkbox and starts false, so login is refused until the user ticks
     * the box.
     */
    private boolean mChecked;
    @BindView(R.id.logoView)
    LinearLayout logoView;
    @BindView(R.id.wxLogin)
    ImageView wxLogin;
    @BindView(R.id.mobileLogin)
    TextView mobileLogin;
    @BindView(R.id.xieyi)
    View xieyi;
    @BindView(R.id.checkAgree)
    CheckBox checkAgree;

    public static void startActiviy(Activity activity) {
        Intent intent = new Intent(activity, WXLoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int layoutID() {
        return R.layout.activity_wxlogin;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void startAction() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set and the views are bound here rather than through the hooks above. The
        // bindings must exist before the listeners below are attached to them.
        setContentView(R.layout.activity_wxlogin);
        ButterKnife.bind(this);
        api = WXAPIFactory.createWXAPI(this, AppImpl.Companion.getWX_APP_ID(), false);
        api.registerApp(AppImpl.Companion.getWX_APP_ID());
        wxLogin.setOnClickListener(v -> {
            // The agreement is checked before the install, so with neither condition met only the
            // agreement message is shown.
            if (!mChecked) {
                Tt.show(this, getString(R.string.not_agree_agreement));
                return;
            }
            if (!api.isWXAppInstalled()) {
                Tt.show(this, "您的设备未安装微信客户端");
                return;
            }
            // Requests the user-info scope. The receiver below listens for the reply under
            // WX_LOGIN_ACTION.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        });
        // Opens the phone login and closes this screen, so pressing back from there does not
        // return here.
        mobileLogin.setOnClickListener(v -> {
            LoginActivity.startActiviy(this);
            finish();
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginActivity.WX_LOGIN_ACTION);
        receiver = new WXLoginReceiver();
        // From API 33 on, a receiver for an app-internal action must declare its export flag;
        // NOT_EXPORTED keeps other apps from delivering WX_LOGIN_ACTION, below API 33 through
        // ContextCompat's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        xieyi.setOnClickListener(v -> WebActivity.start(this, "用户协议", "https://api.vendor.example/file/app_aggre/1_2.html"));
        // Updates the checkbox icon and mChecked together, so the login gate always matches what
        // the user sees.
        checkAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                checkAgree.setButtonDrawable(R.mipmap.agree_agreement);
            } else {
                checkAgree.setButtonDrawable(R.mipmap.not_agree_agreement);
            }
            mChecked = isChecked;
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the registered receiver would keep
        // this finished activity alive.
        unregisterReceiver(receiver);
    }

    /**
     * An inner, non-static class, so it can call loginByWX on this activity.
     */
    class WXLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so every intent delivered here passes the check.
            if (intent.getAction().equals(LoginActivity.WX_LOGIN_ACTION)) {
                String code = intent.getStringExtra(LoginActivity.WX_LOGIN_CODE);
                loginByWX(code);
            }
        }
    }

    /**
     * The extra named WX_LOGIN_CODE is parsed as WXInfo JSON, not as a raw code. Text that is not
     * such JSON, or no text at all, ends in the failure message.
     */
    private void loginByWX(String json) {
        WXInfo info = new WXInfo();
        try {
            // Gson returns null for null or empty input, which is checked below.
            info = new Gson().fromJson(json, WXInfo.class);
        } catch (IllegalStateException | JsonSyntaxException e) {
            Tt.show(this, "登录失败，请重试");
            return;
        }
        if (info == null) {
            Tt.show(this, "登录失败，请重试");
            return;
        }
        // A new client is built for each login. The form sends the parsed openid, nickname and
        // head image URL, a device ID from DeviceInfoModel, and fixed values for the other fields.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("appexpId", "2")
                .add("facilityName", "")
                .add("facilityId", DeviceInfoModel.getUniqueID(this))
                .add("openId", info.getOpenid())
                .add("nickname", info.getNickname())
                .add("avatar", info.getHeadimgurl())
                .add("pmentType", "ANDROID")
                .build();
        Request request = new Request.Builder()
                .url("https://api.vendor.example/app/member/u/login")
                .post(formBody)
                .build();
        // OkHttp runs these callbacks on a background thread, which is why the UI work below goes
        // through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only the toast is posted to the UI thread. The failure broadcast is sent
                // straight from the callback thread.
                runOnUiThread(() -> Tt.show(WXLoginActivity.this, e.getMessage()));
                onSocialLoginCallBack();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so it can be called only once per
                // response.
                final String result = response.body().string();
                // An empty body, an undecodable body or empty decoded text ends as a network
                // failure does: a message and the failure broadcast.
                if (TextUtils.isEmpty(result)) {
                    onFailure(call, new IOException("登录失败，请重试"));
                    return;
                }
                byte[] base64 = Base64.decode(result);
                if (null == base64 || base64.length <= 0) {
                    onFailure(call, new IOException("登录失败，请重试"));
                    return;
                }

                // Uses the platform default charset, which is UTF-8 on Android.
                String json = new String(base64);
                if (TextUtils.isEmpty(json)) {
                    onFailure(call, new IOException("登录失败，请重试"));
                    return;
                }
                // The JSON is parsed on the callback thread, and only the parsed result is handed
                // to the UI thread.
                final NetResponse netResponse = new Gson().fromJson(json, NetResponse.class);
                runOnUiThread(() -> {
                    if (netResponse != null) {
                        // For example, statusCode 1 with non-null data stores the data,
                        // re-serialized to JSON, under PREFERENCE_USER_DATA and finishes the
                        // screen. statusCode 0, or 1 with null data, leaves the screen open.
                        if (netResponse.getStatusCode() == 1) {
                            if (netResponse.getData() != null) {
                                PreferencesRepository.getDefaultInstance().setString(Constants.PREFERENCE_USER_DATA, new Gson().toJson(netResponse.getData()));
                                onLoginSuccess();
                            }
                        }
                    }
                    // Runs on every path through this block, including after onLoginSuccess.
                    onSocialLoginCallBack();
                });
            }
        });
    }

    /**
     * Only closes the screen, because the caller has already stored the user data.
     */
    public void onLoginSuccess() {
        finish();
    }

    /**
     * Called after failures and also after handled responses, so receivers of WX_LOGIN_FAILED get
     * it in both cases.
     */
    public void onSocialLoginCallBack() {
        Intent intent = new Intent(WXEntryActivity.WX_LOGIN_FAILED);
        sendBroadcast(intent);
    }

}
