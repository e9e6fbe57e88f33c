/*
 * Checked exception whose message combines a numeric code and a message text.
 */
package com.fenlerel.business.car.module.taobao;

/**
 * 钉钉接口异常
 */
public class OApiException extends Exception {

    public OApiException(int code, String msg) {
        super("code:" + code + ", msg:" + msg);
    }
}
