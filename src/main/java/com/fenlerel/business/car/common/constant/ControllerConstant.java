/*
 * Path prefixes for the three controller groups and the header carrying the token.
 */
package com.fenlerel.business.car.common.constant;

public class ControllerConstant {
    public static final String
            MALAN_PATH = "/bluescar",
            WECHAT_PATH = "/wechatcar",
            DINGTALK_PATH = "/dingtalkCar",
            TOKEN_HEAD = "Authorization";
}
