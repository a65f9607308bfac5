/*
 * A Gson TypeToken subclass that fixes the generic type NetResponse<UserModel> for parsing the
 * count reply; the callback is only stored.
 */
package com.taldano.scan.water;

import com.taldano.scan.bean.NetResponse;
import com.taldano.scan.bean.UserModel;
import com.google.gson.reflect.TypeToken;

class ImageDetailArtCountTypeToken extends TypeToken<NetResponse<UserModel>> {

    final ImageDetailArtCountCallback callback;

    ImageDetailArtCountTypeToken(ImageDetailArtCountCallback callback) {
        this.callback = callback;
    }
}
