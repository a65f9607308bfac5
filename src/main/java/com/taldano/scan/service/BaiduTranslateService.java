/*
 * Retrofit form POST to the relative path translate. Each parameter becomes a form field with the
 * given name, and the reply is parsed as a RespondBean.
 */
package com.taldano.scan.service;

import com.taldano.scan.bean.RespondBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BaiduTranslateService {
    @FormUrlEncoded
    @POST(value = "translate")
    Call<RespondBean> translate(@Field("q") String q, @Field("from") String from, @Field("to") String to, @Field("appid") String appid, @Field("salt") String salt, @Field("sign") String sign);
}
