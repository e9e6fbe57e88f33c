/*
 * Declares the WeChat operations for the car app: setup, turning an OAuth code into a landing URL,
 * per-account proxy lookup, the component proxy and app id, and JS-SDK signing.
 */
package com.fenlerel.business.car.module.car.logic;

import com.foxinmy.weixin4j.exception.WeixinException;
import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.WeixinProxy;

import java.util.Map;

public interface IWechatCarLogic {

    void init();

    /**
     * 微信签名
     */
    String wechatSign(String weixinId, String code, String state) throws WeixinException;

    public WeixinProxy getWeixinProxy(String componentAppId, String authAppid);

    public WeixinComponentProxy getComponentProxy();

    public String getComponentAppId();

    Map<String, Object> createJSSingn(String weixinId, String url) throws WeixinException;
}
