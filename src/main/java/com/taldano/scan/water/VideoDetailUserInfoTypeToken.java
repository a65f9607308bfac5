/*
 * A Gson TypeToken subclass that fixes NetResponse<UserModel> as the parse target for the video
 * screen's user-info reply; the callback is only stored.
 */
package com.taldano.scan.water;

import com.taldano.scan.bean.NetResponse;
import com.taldano.scan.bean.UserModel;
import com.google.gson.reflect.TypeToken;

class VideoDetailUserInfoTypeToken extends TypeToken<NetResponse<UserModel>> {

    final VideoDetailUserInfoCallback callback;

    VideoDetailUserInfoTypeToken(VideoDetailUserInfoCallback callback) {
        this.callback = callback;
    }
}
