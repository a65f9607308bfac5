/*
 * Shared preference keys for the stored user JSON and the login token.
 */
package com.taldano.scan.constant;

public class Constants {
    //用户信息（UserModel JSON）
    public static final String PREFERENCE_USER_DATA = "preference_user_data";
    //登录 token
    public static final String PREFERENCE_USER_TOKEN = "preference_user_token";
}
