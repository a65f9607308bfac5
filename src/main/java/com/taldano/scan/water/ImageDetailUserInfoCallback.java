/*
 * Receives the user-info reply for the image screen and caches the user data. The body text is
 * read on OkHttp's thread, then parsed on the activity's UI thread into a NetResponse of
 * UserModel. When the status code is 200 and the data is not null, that data is written back to
 * JSON and stored under PREFERENCE_USER_DATA in the default PreferencesRepository. Network
 * failures, empty bodies, malformed JSON and other status codes leave the stored value as it was.
 */
package com.taldano.scan.water;

import android.text.TextUtils;
import android.util.Log;

import com.taldano.scan.bean.NetResponse;
import com.taldano.scan.bean.UserModel;
import com.taldano.scan.constant.Constants;
import com.taldano.scan.prefrences.PreferencesRepository;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ImageDetailUserInfoCallback implements Callback {

    final WaterImageDetailActivity activity;

    ImageDetailUserInfoCallback(WaterImageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String json = response.body().string();
        // A null or empty body returns before anything is posted to the UI thread.
        if (TextUtils.isEmpty(json)) return;
        activity.runOnUiThread(() -> {
            Log.i("ddd", "用户信息===" + json);
            NetResponse<UserModel> netResponse;
            try {
                netResponse = new Gson().fromJson(json, new ImageDetailUserInfoTypeToken(this).getType());
            } catch (JsonSyntaxException e) {
                // A body that is not JSON, such as a gateway's error page, changes nothing.
                return;
            }
            if (netResponse != null && netResponse.getStatusCode() == 200 && netResponse.getData() != null) {
                // Only the data object is written back to JSON, so the preference holds the user
                // model without the status wrapper.
                PreferencesRepository.getDefaultInstance().setString(Constants.PREFERENCE_USER_DATA, new Gson().toJson(netResponse.getData()));
            }

        });

    }
}
