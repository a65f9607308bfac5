/*
 * A Gson TypeToken subclass that fixes the type NetResponse<UserModel> for parsing the image
 * screen's user-info reply; the callback is only stored.
 */
package com.taldano.scan.water;

import com.taldano.scan.bean.NetResponse;
import com.taldano.scan.bean.UserModel;
import com.google.gson.reflect.TypeToken;

class ImageDetailUserInfoTypeToken extends TypeToken<NetResponse<UserModel>> {

    final ImageDetailUserInfoCallback callback;

    ImageDetailUserInfoTypeToken(ImageDetailUserInfoCallback callback) {
        this.callback = callback;
    }
}
