/*
 * Handles the reply to the video screen's count-reduction request. The body text is read on
 * OkHttp's thread, then parsed on the activity's UI thread into a NetResponse of UserModel through
 * the matching type token. A status code of 200 leads to a check of the status field, and neither
 * branch of that check acts. Failures and empty bodies also change nothing.
 */
package com.taldano.scan.water;

import android.text.TextUtils;
import android.util.Log;

import com.taldano.scan.bean.NetResponse;
import com.taldano.scan.bean.UserModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class VideoDetailArtCountCallback implements Callback {

    final WaterVideoDetailActivity activity;

    VideoDetailArtCountCallback(WaterVideoDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(() -> {
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() consumes and closes the body, so it is read exactly once, here on the network
        // thread.
        String json = response.body().string();
        // A null or empty body ends the call before any UI work is queued.
        if (TextUtils.isEmpty(json)) return;
        activity.runOnUiThread(() -> {
            Log.i("免费次数", "免费次数===" + json);
            NetResponse<UserModel> netResponse;
            try {
                // The result may be null, for example when the body is the literal null, and the
                // status check below guards against that.
                netResponse = new Gson().fromJson(json, new VideoDetailArtCountTypeToken(this).getType());
            } catch (JsonSyntaxException e) {
                // A body that is not JSON, such as a gateway's error page, changes nothing.
                return;
            }
            if (netResponse != null && netResponse.getStatusCode() == 200) {
                if ("0".equals(netResponse.getStatus())) {

                } else {

                }
            }
        });

    }
}
