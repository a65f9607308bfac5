// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), not served by any registry: the REST exchange with aip.baidubce.com.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Gets an access token by AK/SK, posts pictures to the recognition endpoints, answers on the main thread. */
public class OCR {
    private static final String HOST = "https://aip.baidubce.com";
    private static OCR instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private String ak, sk;
    private volatile String token;

    private interface Step {
        void run(String body) throws Exception;
    }

    private interface Parser<T> {
        T parse(String body) throws Exception;
    }

    private OCR(Context context) {
        this.context = context;
    }

    /** One instance per application (a new application gets a new one). */
    public static synchronized OCR getInstance(Context ctx) {
        Context app = ctx == null ? null : ctx.getApplicationContext();
        if (instance == null || (app != null && app != instance.context)) instance = new OCR(app);
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context ctx, String ak, String sk) {
        this.ak = ak;
        this.sk = sk;
        token = null;
        requestToken(listener, t -> deliver(listener, new AccessToken(t)));
    }

    public void recognizeGeneral(GeneralParams params, OnResultListener<GeneralResult> listener) {
        recognize("general", params, listener, GeneralResult::new);
    }

    public void recognizeHandwriting(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize("handwriting", params, listener, OcrResponseResult::new);
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize("business_license", params, listener, OcrResponseResult::new);
    }

    public void recognizeReceipt(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize("receipt", params, listener, OcrResponseResult::new);
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize("driving_license", params, listener, OcrResponseResult::new);
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        recognize("bankcard", params, listener, BankCardResult::new);
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        recognize("idcard", params, listener, body -> new IDCardResult(body, params.getIdCardSide()));
    }

    /** Fetches a token first when there is none yet. */
    private <T> void recognize(String endpoint, OcrRequestParams params, OnResultListener<T> listener, Parser<T> parser) {
        String t = token;
        if (t != null) send(endpoint, t, params, listener, parser);
        else requestToken(listener, tok -> send(endpoint, tok, params, listener, parser));
    }

    private <T> void send(String endpoint, String tok, OcrRequestParams params, OnResultListener<T> listener, Parser<T> parser) {
        FormBody.Builder form = new FormBody.Builder();
        File file = params.getImageFile();
        try {
            if (file == null) throw new IOException("no picture file");
            form.add("image", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            fail(listener, new OCRError(OCRError.FILE_ERROR, "cannot read picture: " + e.getMessage()));
            return;
        }
        for (Map.Entry<String, String> p : params.getStringParams().entrySet()) {
            if (p.getValue() != null) form.add(p.getKey(), p.getValue());
        }
        HttpUrl url = HttpUrl.get(HOST + "/rest/2.0/ocr/v1/" + endpoint).newBuilder()
                .addQueryParameter("access_token", tok).build();
        post(new Request.Builder().url(url).post(form.build()).build(), listener,
                body -> deliver(listener, parser.parse(body)));
    }

    private void requestToken(OnResultListener<?> listener, Step then) {
        if (ak == null || sk == null) {
            fail(listener, new OCRError(OCRError.TOKEN_ERROR, "no access token: initAccessTokenWithAkSk was not called"));
            return;
        }
        HttpUrl url = HttpUrl.get(HOST + "/oauth/2.0/token").newBuilder()
                .addQueryParameter("grant_type", "client_credentials")
                .addQueryParameter("client_id", ak)
                .addQueryParameter("client_secret", sk).build();
        post(new Request.Builder().url(url).post(new FormBody.Builder().build()).build(), listener, body -> {
            String t = new JSONObject(body).optString("access_token", "");
            if (t.isEmpty()) throw new OCRError(OCRError.TOKEN_ERROR, "no access_token in answer");
            token = t;
            then.run(t);
        });
    }

    /** Sends in the background; a service error, HTTP failure or unreadable answer goes to onError. */
    private void post(Request request, OnResultListener<?> listener, Step then) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, new OCRError(OCRError.NETWORK_ERROR, "network error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String body = r.body().string();
                    JSONObject json;
                    try {
                        json = new JSONObject(body);
                    } catch (JSONException e) {
                        throw new OCRError(r.isSuccessful() ? OCRError.DATA_ERROR : r.code(), "HTTP " + r.code() + ": " + body);
                    }
                    if (json.has("error_code")) throw new OCRError(json.optInt("error_code", OCRError.DATA_ERROR), json.optString("error_msg"));
                    if (json.has("error")) throw new OCRError(OCRError.TOKEN_ERROR, json.optString("error") + ": " + json.optString("error_description"));
                    if (!r.isSuccessful()) throw new OCRError(r.code(), "HTTP " + r.code());
                    then.run(body);
                } catch (OCRError e) {
                    fail(listener, e);
                } catch (IOException e) {
                    fail(listener, new OCRError(OCRError.NETWORK_ERROR, "network error: " + e.getMessage()));
                } catch (Exception e) {
                    fail(listener, new OCRError(OCRError.DATA_ERROR, "bad answer: " + e));
                }
            }
        });
    }

    private static <T> void deliver(OnResultListener<T> listener, T result) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
    }

    private static void fail(OnResultListener<?> listener, OCRError error) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
    }
}
