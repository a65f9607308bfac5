/*
 * A Gson TypeToken subclass that fixes NetResponse<UserModel> as the parse target for the video
 * count reply; the callback is only held.
 */
package com.taldano.scan.water;

import com.taldano.scan.bean.NetResponse;
import com.taldano.scan.bean.UserModel;
import com.google.gson.reflect.TypeToken;

class VideoDetailArtCountTypeToken extends TypeToken<NetResponse<UserModel>> {

    final VideoDetailArtCountCallback callback;

    VideoDetailArtCountTypeToken(VideoDetailArtCountCallback callback) {
        this.callback = callback;
    }
}
