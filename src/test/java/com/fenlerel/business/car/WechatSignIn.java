package com.fenlerel.business.car;

import java.net.http.HttpResponse;

/**
 * WeChat sign-in for job tests: {@link #token} signs in the WeChat user behind a code, through the
 * WeChat stand-in that {@link RunningApp#shared()} starts.
 */
public final class WechatSignIn {
    public static final String APPID = "wxauth0001";// 授权方公众号
    public static final String COMPONENT_APPID = "wxcomponent0001";// global.conf.xml componentAppId

    /** WeChat's OAuth callback with the code; answers the weixin_key the redirect carries. */
    public static String token(RunningApp app, String code) throws Exception {
        HttpResponse<byte[]> r = app.send("GET", "/wechatcar/car/" + APPID + "/oauth?code=" + code + "&state=STATE", null, null);
        String location = r.headers().firstValue("Location").orElseThrow();
        int i = location.indexOf("weixin_key=");
        if (r.statusCode() != 307 || i < 0) {
            throw new AssertionError("sign-in failed: " + r.statusCode() + " " + location);
        }
        return location.substring(i + "weixin_key=".length());
    }
}
