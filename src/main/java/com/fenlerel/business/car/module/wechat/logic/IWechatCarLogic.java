/*
 * Declares the WeChat operations the car app needs: component platform setup, OAuth sign-in that
 * returns a redirect URL, per-account proxy lookup, and JS-SDK signature creation for a page URL.
 */
package com.fenlerel.business.car.module.wechat.logic;

import com.foxinmy.weixin4j.exception.WeixinException;
import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.WeixinProxy;

import java.util.Map;

public interface IWechatCarLogic {
	void init();

	String wechatSign(String weixinid, String code, String state) throws WeixinException;

	WeixinProxy getWeixinProxy(String componentAppId, String authAppId);

	WeixinComponentProxy getComponentProxy();

	String getComponentAppId();

	Map<String, Object> createJSSingn(String appid, String url) throws WeixinException;
}
