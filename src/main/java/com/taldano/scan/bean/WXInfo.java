/*
 * Read-only holder for openid, nickname and headimgurl. Nothing here assigns the private fields,
 * so they stay null unless set by reflection.
 */
package com.taldano.scan.bean;

/**
 * 微信用户信息（sns/userinfo）
 */
public class WXInfo {
    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
