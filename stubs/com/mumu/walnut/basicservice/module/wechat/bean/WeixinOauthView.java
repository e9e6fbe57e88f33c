/** Stand-in for the in-house framework's WeChat OAuth result. */
package com.mumu.walnut.basicservice.module.wechat.bean;

public class WeixinOauthView {
    private boolean oauth;  //是否已授权
    private String openId;  //用户openid

    public void setOauth(boolean oauth) {
        this.oauth = oauth;
    }
    public String getOpenId() {
        return openId;
    }
    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
