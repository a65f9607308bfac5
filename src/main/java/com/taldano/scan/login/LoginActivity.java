/*
 * Signs a user in, either with a phone number plus an SMS code or with an auth code obtained
 * through the WX SDK, and closes the screen once the server accepts the login. onCreate finds the
 * views and routes taps to onClick, which checks the inputs and the agreement box before calling
 * requestVerifyCode or loginByCode, or before sending the WX auth request. The WX result comes
 * back as a WX_LOGIN_ACTION broadcast that WXLoginReceiver turns into a loginByWX call. Both login
 * paths post a form with OkHttp and parse the reply with Gson into NetResponse<UserModel>. On
 * success they store the user JSON and the token in PreferencesRepository, then call finish().
 */
package com.taldano.scan.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taldano.scan.AppImpl;
import com.taldano.scan.R;
import com.taldano.scan.bean.NetResponse;
import com.taldano.scan.bean.UserModel;
import com.taldano.scan.constant.Constants;
import com.taldano.scan.prefrences.PreferencesRepository;
import com.taldano.scan.timetask.TimeCountTask;
import com.taldano.scan.timetask.UseCase;
import com.taldano.scan.timetask.UseCaseHandler;
import com.taldano.scan.utils.TextValidator;
import com.taldano.scan.utils.Tt;
import com.taldano.scan.web.WebActivity;
import com.taldano.scan.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick switch handles each view registered with
 * setOnClickListener(this) in onCreate.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.input_et_phone)
    EditText inputEtPhone;
    @BindView(R.id.input_et_code)
    EditText inputEtCode;
    @BindView(R.id.input_tv_get_verify_code)
    TextView inputTvGetVerifyCode;
    @BindView(R.id.btnLogin)
    TextView btnLogin;
    @BindView(R.id.input_iv_del)
    ImageView inputIvDel;
    @BindView(R.id.checkAgree)
    CheckBox checkAgree;

    @BindView(R.id.llBottom)
    LinearLayout llBottom;
    @BindView(R.id.ivLoginByWx)
    View ivLoginByWx;
    /**
     * Has no BindView annotation, so it is set only by the findViewById call in onCreate.
     */
    View icBack;
    /**
     * Created and registered in initViews; onClick uses it to check that the WX app is installed
     * and to send the auth request.
     */
    private IWXAPI api;
    /**
     * Mirrors the agreement checkbox and starts false, so both login buttons refuse to proceed
     * until the box has been ticked.
     */
    private boolean mChecked;
    private Map<String, Object> socialMap;
    /**
     * Action string that the receiver's filter matches; a sender must use exactly this value and
     * put the auth code under WX_LOGIN_CODE.
     */
    public static String WX_LOGIN_ACTION = "WX_LOGIN_ACTION";
    public static String WX_LOGIN_CODE = "WX_LOGIN_CODE";
    /**
     * Written only by onVerifyCodeSent, which requestVerifyCode calls with an empty string.
     */
    private String mSmsCode = "";
    /**
     * Registered in initViews and unregistered in onDestroy; the two calls must stay paired.
     */
    private WXLoginReceiver receiver;
    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void startActiviy(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Agreement and privacy links; each gets its own lambda listener in onCreate.
     */
    View xieyi;
    View  yinsi;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // bind fills the BindView fields, and the findViewById calls below assign the same fields
        // again; they also set icBack, xieyi and yinsi, which carry no annotation.
        ButterKnife.bind(this);

        inputEtPhone = findViewById(R.id.input_et_phone);
        inputIvDel = findViewById(R.id.input_iv_del);
        inputEtCode = findViewById(R.id.input_et_code);
        inputTvGetVerifyCode = findViewById(R.id.input_tv_get_verify_code);
        btnLogin = findViewById(R.id.btnLogin);

        checkAgree = findViewById(R.id.checkAgree);
        btnLogin = findViewById(R.id.btnLogin);
        ivLoginByWx = findViewById(R.id.ivLoginByWx);
        icBack=findViewById(R.id.icBack);

        xieyi=findViewById(R.id.xieyi);
        yinsi=findViewById(R.id.yinsi);


        btnLogin.setOnClickListener(this);
        inputIvDel.setOnClickListener(this);
        inputTvGetVerifyCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivLoginByWx.setOnClickListener(this);
        icBack.setOnClickListener(this);
        // Must run after the views are assigned, because it attaches watchers to inputEtPhone,
        // inputEtCode and checkAgree.
        initViews();
        // Opens the web page in WebActivity with a title and a fixed address; yinsi below does the
        // same for the second page.
        xieyi.setOnClickListener(v->{
            WebActivity.start(this,"用户协议",
                    "https://api.scanapp.example/file/app_aggre/1_2.html");

        });
        yinsi.setOnClickListener(v->{
            WebActivity.start(this,"隐私协议",
                    "https://api.scanapp.example/file/app_aggre/2_4.html");

        });

    }




    public void initViews() {
        socialMap = new HashMap<>();
        //注册

        api = WXAPIFactory.createWXAPI(LoginActivity.this, AppImpl.Companion.getWX_APP_ID() , false);

        // Registers the app id before any sendReq call in onClick.
        api.registerApp(AppImpl.Companion.getWX_APP_ID());
        IntentFilter filter = new IntentFilter();
        filter.addAction(WX_LOGIN_ACTION);
        receiver = new WXLoginReceiver();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only this app's own
        // WX_LOGIN_ACTION broadcasts reach the receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        inputEtPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text is used, so a phone field holding only spaces counts as empty: the
                // delete icon hides and the login button is disabled.
                String phone = inputEtPhone.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    inputIvDel.setVisibility(View.VISIBLE);
                } else {
                    inputIvDel.setVisibility(View.GONE);
                }
                // Login is enabled only when both fields are non-empty after trimming; for
                // example, phone "138…" with an empty code gives false.
                onActionAvailable(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(inputEtCode.getText().toString().trim()));
            }
        });
        inputEtCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule, re-evaluated from the code field so that typing in either field
                // updates the button.
                onActionAvailable(!TextUtils.isEmpty(inputEtPhone.getText().toString().trim()) && !TextUtils.isEmpty(inputEtCode.getText().toString().trim()));
            }
        });
        checkAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                checkAgree.setButtonDrawable(R.mipmap.agree_agreement);
            } else {
                checkAgree.setButtonDrawable(R.mipmap.not_agree_agreement);
            }
            // onClick reads this flag rather than the checkbox itself.
            mChecked = isChecked;
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initViews; skipping it would leak the receiver past the
        // activity's life.
        unregisterReceiver(receiver);
    }

    private void countDown() {
        // The countdown is driven by TimeCountTask through UseCaseHandler; each onSuccess delivery
        // updates the verify-code label.
        UseCaseHandler.getInstance().execute(new TimeCountTask(), new TimeCountTask.RequestValues(60 * 1000L, 0L, 1000L, true),
                new UseCase.UseCaseCallback<TimeCountTask.ResponseValue>() {
                    @Override
                    public void onSuccess(TimeCountTask.ResponseValue response) {
                        // Once the screen is gone its label is left alone.
                        if (isDestroyed()) return;
                        // getNow() is divided by 1000 with integer division, so a value of 59999
                        // shows as 59 and anything under 1000 shows as 0, which re-enables the
                        // button.
                        onVerifyCodeCountdown((int) (response.getNow() / 1000L));
                    }

                    @Override
                    public void onError(int error, String message) {


                    }
                });
    }

    //发送验证码
    public void requestVerifyCode() {
        // The number is checked first for presence and then for format, and neither failure sends
        // a request.
        if (TextUtils.isEmpty(getPhone())) {
            Tt.show(this, getString(R.string.input_phone));
            return;
        }
        if (!TextValidator.isMobilePhone(getPhone())) {
            Tt.show(this, getString(R.string.phone_pattern_hint));
            return;
        }

        OkHttpClient client = new OkHttpClient();
        // The phone-based requests carry the app token in the Authorization header; the phone is
        // appended to the query string as typed, after trimming.
        Request request = new Request.Builder().addHeader("Authorization", AppImpl.Companion.getToken())
                .url("https://api.scanapp.example/api/user/sendSms?phone=" + getPhone())
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs its callbacks off the main thread, so any UI work is posted with
                // runOnUiThread.
                LoginActivity.this.runOnUiThread(() -> Tt.show(LoginActivity.this, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread, because string() consumes the stream
                // and can only be called once.
                String message = response.body().string();
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                LoginActivity.this.runOnUiThread(() -> {
                    Log.i("dddd", "===" + message);
                    // code starts at 0, so a reply that is not JSON or has no code field counts as
                    // a failure; the label stays clickable and the user can try again.
                    int code = 0;
                    try {
                        JSONObject obj = new JSONObject(message);
                        code = obj.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // For example, {"code":200} disables the label through onVerifyCodeSent, and
                    // countDown then begins updating it.
                    if (code == 200) {
                        onVerifyCodeSent("");
                        countDown();
                    }
                });

            }

        });

    }

    private void loginByCode(String phone, String code) {
        // The loading dialog is dismissed in both callbacks, so neither a network error nor a
        // reply leaves it on screen.
        PromptDialog promptDialog = new PromptDialog(LoginActivity.this);
        promptDialog.showLoading("正在登录");

        OkHttpClient client = new OkHttpClient();

        // Posts the phone and code together with the device brand, the OS release and a fixed
        // appId as form fields.
        RequestBody requestBody = new FormBody.Builder()
                .add("phone", phone)
                .add("code", code)
                .add("brand", Build.BRAND)
                .add("release", Build.VERSION.RELEASE)
                .add("appId", "2")
                .build();
        Request request = new Request.Builder()
                .url("https://api.scanapp.example/api/user/phoneLogin")
                .addHeader("Authorization", AppImpl.Companion.getToken())
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoginActivity.this.runOnUiThread(() -> promptDialog.dismiss());

                LoginActivity.this.runOnUiThread(() -> Tt.show(LoginActivity.this, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is dismissed before the body is read, so an empty body still closes
                // it and then returns with nothing else shown.
                LoginActivity.this.runOnUiThread(() -> promptDialog.dismiss());
                String body = response.body().string();
                if (TextUtils.isEmpty(body)) return;
                LoginActivity.this.runOnUiThread(() -> {
                    // the response carries the session token, so only its size is logged
                    Log.i("ddd", "length===" + body.length());
                    // Parsing happens on the UI thread here. A body that is not JSON, a null
                    // result, a non-200 status or missing data is treated as a failed login.
                    NetResponse<UserModel> netResponse;
                    try {
                        netResponse = new Gson().fromJson(body, new TypeToken<NetResponse<UserModel>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        Log.i("ddd", "登录失败");
                        return;
                    }
                    // All three conditions must hold; a 200 status with null data is logged as a
                    // failed login and the screen stays open.
                    if (netResponse != null && netResponse.getStatusCode() == 200 && netResponse.getData() != null) {
                        Log.i("ddd", "length===" + body.length());
                        PreferencesRepository.getDefaultInstance().setString(Constants.PREFERENCE_USER_DATA, new Gson().toJson(netResponse.getData()));
                        // The token comes from the top level of the NetResponse, not from the
                        // UserModel stored just above it.
                        PreferencesRepository.getDefaultInstance().setString(Constants.PREFERENCE_USER_TOKEN, netResponse.getToken());

                        onLoginSuccess();
                    }else{
                        Log.i("ddd", "登录失败");
                    }

                });
            }
        });


    }

   /**
    * Success simply closes the screen; the caller sees the stored user data and token in
    * preferences.
    */
   public void onLoginSuccess() {
        finish();
    }


    public String getPhone() {
        return inputEtPhone.getText().toString().trim();
    }

    public String getVerifyCode() {
        return inputEtCode.getText().toString().trim();
    }

    /**
     * Clears the label text, shows the hint and makes the label unclickable, so no second request
     * can start while the countdown runs.
     */
    public void onVerifyCodeSent(String code) {
        mSmsCode = code;
        inputTvGetVerifyCode.setText("");
        inputTvGetVerifyCode.setHint(getString(R.string.get_verify_code));
        inputTvGetVerifyCode.setClickable(false);
    }

    public void onVerifyCodeCountdown(int countdown) {
        // Each tick reformats the label with the seconds left and resets its colour.
        inputTvGetVerifyCode.setTextColor(getResources().getColor(R.color.textMain));
        String countdownStr = String.format(getString(R.string.verify_code_countdown), countdown + "");
        inputTvGetVerifyCode.setText(countdownStr);
        // At 0 the formatted countdown is immediately replaced by the retry text, and the label
        // becomes clickable again.
        if (countdown == 0) {
            inputTvGetVerifyCode.setText(R.string.agin_get_verify_code);
            inputTvGetVerifyCode.setClickable(true);
        }
    }

    public void onSocialLoginCallBack() {
        // Sends the WXEntryActivity.WX_LOGIN_FAILED action; loginByWX calls this on a network
        // failure, on a parse error and at the end of every response it handles.
        sendBroadcast(new Intent(WXEntryActivity.WX_LOGIN_FAILED));
    }

    public void onActionAvailable(boolean enable) {
        // Selected and clickable always change together, so the button's state and its tappability
        // stay in step.
        btnLogin.setSelected(enable);
        btnLogin.setClickable(enable);
    }

    /**
     * Unlike the phone requests, this one carries no Authorization header; the server gets appId,
     * authCode, loginType and the device fields.
     */
    private void loginByWX(String authCode) {
        PromptDialog promptDialog = new PromptDialog(LoginActivity.this);
        promptDialog.showLoading("正在登录...");
        // the auth code is a credential, so only whether it arrived is logged
        Log.i("loginloginByWXByWX", "code=====" + !TextUtils.isEmpty(authCode));
        OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = new FormBody.Builder()
                .add("appId", "2")
                .add("authCode", authCode)
                .add("loginType", "0")
                .add("brand", Build.BRAND)
                .add("release", Build.VERSION.RELEASE)
                .build();
        Request request = new Request.Builder()
                .url("https://api.scanapp.example/api/user/wxLogin")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoginActivity.this.runOnUiThread(() -> {
                    promptDialog.dismiss();
                    Tt.show(LoginActivity.this, e.getMessage());
                });

                // Called directly on the OkHttp thread, outside the runOnUiThread block.
                onSocialLoginCallBack();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is dismissed before the body is read and the length is logged, so an
                // empty body simply returns.
                LoginActivity.this.runOnUiThread(() -> promptDialog.dismiss());
                String body = response.body().string();
                // the response carries the session token, so only its size is logged
                Log.i("ddd", "body===" + body.length());
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                // Parsing happens on the background thread, before anything is posted to the UI
                // thread. A body that is not JSON ends as a failed login.
                NetResponse<UserModel> netResponse;
                try {
                    // Parsing runs off the UI thread; only the result checks and the preference
                    // writes are posted to the UI thread.
                    netResponse = new Gson().fromJson(body, new TypeToken<NetResponse<UserModel>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    onSocialLoginCallBack();
                    return;
                }
                LoginActivity.this.runOnUiThread(() -> {
                    // Same success rule as loginByCode: status 200 with non-null data stores the
                    // user and the token and then finishes.
                    if (netResponse != null && netResponse.getStatusCode() == 200 && netResponse.getData() != null) {
                        PreferencesRepository.getDefaultInstance().setString(Constants.PREFERENCE_USER_DATA, new Gson().toJson(netResponse.getData()));
                        PreferencesRepository.getDefaultInstance().setString(Constants.PREFERENCE_USER_TOKEN, netResponse.getToken());
                        onLoginSuccess();
                    }
                    // Runs whether or not the login above succeeded, so the WX_LOGIN_FAILED
                    // broadcast goes out after every parsed response.
                    onSocialLoginCallBack();
                });
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The checks run in order: phone present, code present, agreement ticked. Phone format
            // is checked only when a code is requested, not here.
            case R.id.btnLogin:
                String phone = inputEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Tt.show(this, getString(R.string.input_phone));
                    return;
                }
                if (TextUtils.isEmpty(getVerifyCode())) {
                    Tt.show(this, getString(R.string.input_verify_code));
                    return;
                }
                if (!mChecked) {
                    Tt.show(this, getString(R.string.not_agree_agreement));
                    return;
                }
                loginByCode(phone, getVerifyCode());

                break;
            case R.id.ivLoginByWx:
                if (!mChecked) {
                    Tt.show(this, getString(R.string.not_agree_agreement));
                    return;
                }
                // Checked before building the request, so sendReq runs only when the WX client is
                // present.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(LoginActivity.this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                //授权登录
                final SendAuth.Req req = new SendAuth.Req();
                // Requests the user-info scope; the auth result does not come back here, and
                // loginByWX runs only when a WX_LOGIN_ACTION broadcast reaches WXLoginReceiver.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
                break;
            case R.id.input_iv_del:
                // Clearing the text fires the phone watcher, which hides this icon and disables
                // the login button.
                inputEtPhone.setText("");
                break;
            case R.id.input_tv_get_verify_code:
                // requestVerifyCode does its own validation, so this case just forwards the tap.
                requestVerifyCode();
                break;
            case R.id.icBack:
                finish();
                break;
            case R.id.xieyi:
                WebActivity.start(this,"服务协议","https://api.scanapp.example/file/app_aggre/1_2.html");
                break;
            case R.id.yinsi:
                WebActivity.start(this,"隐私条款","https://api.scanapp.example/file/app_aggre/2_4.html");

                break;
        }
    }

    /**
     * A non-static inner class, so it can call loginByWX on the enclosing activity that registered
     * it.
     */
    class WXLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only WX_LOGIN_ACTION, so for registered deliveries this check
            // passes and the code extra goes straight to loginByWX.
            if (intent.getAction().equals(WX_LOGIN_ACTION)) {
                loginByWX(intent.getStringExtra(WX_LOGIN_CODE));

            }
        }
    }
}
