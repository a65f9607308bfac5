// Stand-in for the Baidu picture-translation SDK (com.baidu.translate.ocr), not served by any registry: posts a picture to fanyi-api.baidu.com/api/trans/sdk/picture.
package com.baidu.translate.ocr;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.baidu.translate.ocr.entity.OcrResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OcrClient {
    private static final String URL = "https://fanyi-api.baidu.com/api/trans/sdk/picture";
    private static final String CUID = "APICUID", MAC = "mac";
    private final String appId, secretKey;
    private final OkHttpClient client = new OkHttpClient();

    OcrClient(String appId, String secretKey) {
        this.appId = appId;
        this.secretKey = secretKey;
    }

    /** Sends the picture as JPEG with sign = md5(appid + md5(picture) + salt + cuid + mac + key). */
    public void getOcrResult(String from, String to, Bitmap bitmap, OcrCallback callback) {
        if (bitmap == null) {
            deliver(callback, new OcrResult(OcrResult.ERROR_IMAGE));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] image = out.toByteArray();
        String salt = String.valueOf(System.currentTimeMillis());
        HttpUrl url = HttpUrl.get(URL).newBuilder()
                .addQueryParameter("from", from).addQueryParameter("to", to)
                .addQueryParameter("appid", appId).addQueryParameter("salt", salt)
                .addQueryParameter("cuid", CUID).addQueryParameter("mac", MAC)
                .addQueryParameter("version", "3")
                .addQueryParameter("sign", md5(appId + md5(image) + salt + CUID + MAC + secretKey)).build();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "image.jpg", RequestBody.create(image, MediaType.get("image/jpeg"))).build();
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new OcrResult(OcrResult.ERROR_NETWORK));
            }

            @Override
            public void onResponse(Call call, Response response) {
                OcrResult result;
                try (Response r = response) {
                    result = OcrResult.parse(r.body().string());
                } catch (Exception e) {
                    result = new OcrResult(e instanceof IOException ? OcrResult.ERROR_NETWORK : OcrResult.ERROR_DATA);
                }
                deliver(callback, result);
            }
        });
    }

    private static void deliver(OcrCallback callback, OcrResult result) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onOcrResult(result));
    }

    private static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
