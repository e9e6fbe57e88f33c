/*
 * Signs WeChat users into the car passenger app through a third-party component platform, and
 * builds JS-SDK signatures for web pages. init must run first: it sets the component appId and the
 * component proxy that every other method reads. wechatSign turns an OAuth code into an openId,
 * finds or creates the WeChat user and its passenger record, then appends a login token to the
 * configured index URL. Per-account WeixinProxy objects are kept in an in-memory cache for one
 * day, while JS-API tickets are kept in the injected Redis store per appid.
 */
package com.fenlerel.business.car.module.wechat.logic.impl;

import com.alibaba.fastjson.JSONArray;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.wechat.logic.IWechatCarLogic;
import com.foxinmy.weixin4j.cache.CacheStorager;
import com.foxinmy.weixin4j.cache.Cacheable;
import com.foxinmy.weixin4j.exception.WeixinException;
import com.foxinmy.weixin4j.jssdk.JSSDKAPI;
import com.foxinmy.weixin4j.model.WeixinAccount;
import com.foxinmy.weixin4j.mp.WeixinComponentProxy;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.foxinmy.weixin4j.mp.model.WeixinMpAccount;
import com.foxinmy.weixin4j.util.DateUtil;
import com.foxinmy.weixin4j.util.DigestUtil;
import com.foxinmy.weixin4j.util.MapUtil;
import com.foxinmy.weixin4j.util.RandomUtil;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mumu.walnut.basicservice.common.utils.HttpClientUtils;
import com.mumu.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.mumu.walnut.basicservice.module.user.service.IWeixinUserService;
import com.mumu.walnut.basicservice.module.wechat.bean.JSApiTicketCache;
import com.mumu.walnut.basicservice.module.wechat.bean.WeixinOauthView;
import com.mumu.walnut.basicservice.module.wechat.entity.WeixinAccountEntity;
import com.mumu.walnut.basicservice.module.wechat.service.IWeixinAccountService;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.comservice.utils.CacheUtils;
import com.my.mycommon.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WechatCarLogicImpl implements IWechatCarLogic {

	private final Logger logger = LoggerFactory.getLogger(WechatCarLogicImpl.class);

	public static final String weixin_key = "weixin_key";// 微信的key

	/**
	 * Key template for the Redis ticket entry; it is filled with the appid, not the access token.
	 */
	public static final String JS_TICKET_CACHE = "v2.3_weixin_js_ticket_cache_%s";

	public final static String GET_JS_TICKET_URL = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=%s&type=jsapi";

	@Inject
	private IPassengerService passengerService;

	@Inject
	private IWeixinUserService _weixinUserService;

	@Inject
	private IWeixinAccountService _weixinAccountService;

	/**
	 * Set only by initWechatComponentApp; it stays null if that step fails, and getComponentProxy
	 * then returns null.
	 */
	private WeixinComponentProxy _wechatComponentProxy;

	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;

	@Inject
	@ServiceRedis
	protected CacheStorager _redisCache;

	/** 第三方应用appId */
	private String _componentAppId;

	@Inject
	public WechatCarLogicImpl() {
	}

	/**
	 * Kept apart from the constructor because Guice fills the injected fields after construction,
	 * so _conf and the services are not yet available there.
	 */
	@Override
	public void init() {
		// 初始化第三方平台的appId
		_componentAppId = _conf.getOrDefault("componentAppId", "YOUR_COMPONENT_APP_ID");
		// 初始化第三方平台
		try {
			// A failure here is only logged, so the service still starts but sign-in and proxy
			// lookups fail later.
			initWechatComponentApp();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * The stored account for the component appId supplies the id and secret used both for the
	 * single WeixinAccount and for the WeixinMpAccount; the proxy keeps its tokens in the Redis
	 * cache.
	 */
	private void initWechatComponentApp() {
		List<WeixinAccount> accountList = Lists.newArrayList();
		WeixinAccountEntity weixinAccount = _weixinAccountService.getAccountByAppid(_componentAppId);
		WeixinAccount account = new WeixinAccount(weixinAccount.getWeixinId(), weixinAccount.getSecret());
		accountList.add(account);
		WeixinMpAccount mpAccount = new WeixinMpAccount(weixinAccount.getWeixinId(), weixinAccount.getSecret(),
				accountList);
		_wechatComponentProxy = new WeixinComponentProxy(mpAccount, _redisCache);
	}

	// 微信登录
	@Override
	public String wechatSign(String weixinId, String code, String state) throws WeixinException {
		// 获取异常
		String error = _conf.get("app.passenger.car.error");
		// With no target account there is nothing to authorize, so the configured error URL is
		// returned at once.
		if (StringUtils.isEmpty(weixinId)) {
			return error;
		}
		String url = "";
		try {
			// 获取授权Id
			logger.info("componentAccount:{} code:{}", _componentAppId, code);
			// An empty code or a missing proxy yields a view with no openId set.
			WeixinOauthView check = checkWeixinOauth(code, _componentAppId, weixinId);
			String openId = check.getOpenId();
			logger.info("user openId:{} , weixinId:{} code:{}", openId, weixinId, code);
			WeixinUserInfoEntity weixinUser;
			// Interning the joined ids makes one lock object per user, so two concurrent logins
			// for the same account cannot both find no passenger and both insert one.
			synchronized (("" + weixinId + openId).intern()) {
				// If this returns null, the getId call below throws, the catch runs and the error
				// URL is returned.
				weixinUser = checkWeixinExists(_componentAppId, weixinId, openId);
				Passenger4UserEntity passenger = passengerService.getPassengerByWeixin(weixinUser.getId());
				// A first login creates the passenger from the WeChat profile with nstatus and
				// auditStatus at 0; a passenger that already exists is left unchanged.
				if (passenger == null) {
					passenger = new Passenger4UserEntity();
					passenger.setUserId(weixinUser.getId());
					passenger.setUserType(UserTypeEnum.weixin.getIndex());
					passenger.setNickName(weixinUser.getNickName());
					passenger.setName(weixinUser.getNickName());
					passenger.setHeadImg(weixinUser.getHeadimgurl());
					passenger.setProvince(weixinUser.getProvince());
					passenger.setCity(weixinUser.getCity());
					passenger.setNstatus(0);
					passenger.setAuditStatus(0);
					passenger.setCreateTime(System.currentTimeMillis());
					passengerService.add(passenger);
				}
			}
			// 生成token
			String token = _weixinUserService.generateToken(weixinUser.getId());
			url = _conf.get("app.passenger.car.index");
			logger.info("url:{} openId:{}", url, openId);
			// The token is joined with the right separator: "/index" becomes
			// "/index?weixin_key=<token>", while "/index?a=1" becomes
			// "/index?a=1&weixin_key=<token>".
			if (url.contains("?")) {
				url += "&" + WechatCarLogicImpl.weixin_key + "=" + token;
			} else {
				url += "?" + WechatCarLogicImpl.weixin_key + "=" + token;
			}
		} catch (Exception e) {
			logger.error("car index wechat error", e);
			url = error;
		}
		return url;
	}

	// ==========验证授权信息
	public WeixinOauthView checkWeixinOauth(String code, String componentAppId, String authAppId) throws WeixinException {
		WeixinOauthView view = new WeixinOauthView();
		if (StringUtils.isEmpty(code)) {
			return view;
		}
		WeixinProxy weixinProxy = getWeixinProxy(componentAppId, authAppId);
		if (weixinProxy == null) {
			return view;
		}
		// Exchanges the OAuth code for a token through the component account; the proxy above
		// serves only as a check that the authorized account is reachable.
		OauthToken token = getComponentProxy().component(componentAppId).getAuthorizationToken(authAppId, code);
		String openId = token.getOpenId();
		view.setOauth(true);
		view.setOpenId(openId);
		return view;
	}

	@Override
	public WeixinComponentProxy getComponentProxy() {
		return _wechatComponentProxy;
	}

	@Override
	public String getComponentAppId() {
		return _componentAppId;
	}

	/**
	 * The loader always returns null, and Guava's LoadingCache.get throws on a null load, so a
	 * miss lands in the catch in getWeixinProxy. Entries come only from the put after a platform
	 * lookup, and they expire one day after writing.
	 */
	LoadingCache<String, WeixinProxy> _componentWechatProxyCache = CacheBuilder.newBuilder().expireAfterWrite(1,
			TimeUnit.DAYS).build(new WeixinProxyCacheLoader());

	@Override
	public WeixinProxy getWeixinProxy(String componentAppId, String authAppId) {
		try {
			// Both ids form the cache key and the platform lookup, so either one being empty means
			// there is no proxy.
			if (StringUtils.isEmpty(componentAppId) || StringUtils.isEmpty(authAppId)) {
				return null;
			}
			try {
				WeixinProxy wp = _componentWechatProxyCache.get(componentAppId + authAppId);
				if (wp != null) {
					return wp;
				}
			} catch (Exception e) {
				// 缓存未命中时由第三方平台重新获取
			}
			// On a cache miss the component platform builds the proxy, and the result is stored so
			// that later calls skip the platform.
			WeixinProxy wp = getComponentProxy().getWeixinProxy(componentAppId, authAppId);
			if (wp == null) {
				return null;
			}
			_componentWechatProxyCache.put(componentAppId + authAppId, wp);
			return wp;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	public WeixinUserInfoEntity checkWeixinExists(String componentAppId, String weixinId, String openId) {
		try {
			// The local record is checked first; WeChat is queried only for an openId that has
			// never been seen before.
			WeixinUserInfoEntity weixinUser = _weixinUserService.getUser(weixinId, openId);
			if (weixinUser == null) {
				// 没有用户信息 调用微信接口获取新增一个用户
				WeixinProxy weixinProxy = getWeixinProxy(componentAppId, weixinId);
				// Throws if no proxy can be obtained; the catch below then makes the method return
				// null.
				User user = weixinProxy.getUser(openId);
				weixinUser = new WeixinUserInfoEntity();
				weixinUser.setOpenid(openId);
				weixinUser.setUnionid(user.getUnionId());
				weixinUser.setWeixinId(weixinId);
				weixinUser.setCity(user.getCity());
				weixinUser.setCountry(user.getCountry());
				weixinUser.setHeadimgurl(user.getHeadimgurl());
				weixinUser.setNickName(user.getNickName());
				JSONArray json = user.getPrivilege();
				if (json != null) {
					weixinUser.setPrivilege(json.toJSONString());
				}
				weixinUser.setProvince(user.getProvince());
				weixinUser.setSex(user.getGender());
				weixinUser.setSubscribeTime(user.getSubscribeTime());
				weixinUser.setCreateTime(System.currentTimeMillis());
				// The object returned by add is kept, so the caller gets whatever the service
				// returns after saving, such as a stored id.
				weixinUser = _weixinUserService.add(weixinUser);
			}
			return weixinUser;
		} catch (Exception e) {
			logger.error(" check fllow error!", e);
			return null;
		}
	}

	@Override
	public Map<String, Object> createJSSingn(String appid, String reqUrl) throws WeixinException {
		Map<String, Object> result = Maps.newHashMap();
		// A code of 0 marks success; a ticket error replaces it with WeChat's errcode and adds
		// msg.
		result.put("code", 0);
		WeixinProxy weixinProxy = getWeixinProxy(_componentAppId, appid);
		String token = weixinProxy == null ? null : weixinProxy.getTokenManager().getAccessToken();
		// An empty access token, or no proxy for the appid, stops signing before a ticket request
		// is sent.
		if (StringUtils.isEmpty(token)) {
			throw new WeixinException("token 无法获取");
		}
		// The cast relies on createJSTicket parsing the reply into JSApiTicketCache, which is also
		// the type stored in Redis.
		JSApiTicketCache ticket = ((JSApiTicketCache) getTicketCache(appid, token));
		Integer code = ticket.getErrcode();
		// A null errcode is treated as success, the same way getTicketCache treats it when
		// deciding whether to cache.
		if (code != null && code != 0) {
			result.put("code", code);
			result.put("msg", ticket.getErrmsg());
			return result;
		}
		String jsapi_ticket = ticket.getTicket();
		Map<String, String> signMap = new HashMap<String, String>();
		String timestamp = DateUtil.timestamp2string();
		// The timestamp and nonce go into the signature and are also returned to the page, so the
		// client can send the same values that were hashed.
		String noncestr = RandomUtil.generateString(24);
		signMap.put("timestamp", timestamp);
		signMap.put("noncestr", noncestr);
		signMap.put("jsapi_ticket", jsapi_ticket);
		signMap.put("url", reqUrl);
		// The four fields are joined into one string by MapUtil and hashed with SHA-1, so the page
		// URL must match the one the client reports exactly.
		String signString = MapUtil.toJoinString(signMap, false, false);
		String sign = DigestUtil.SHA1(signString);

		result.put("appid", appid);
		result.put("timestamp", timestamp);
		result.put("nonceStr", noncestr);
		result.put("signature", sign);
		Set<JSSDKAPI> apis = Sets.newHashSet();
		// Every API in MP_ALL_APIS is offered to the page; the set drops any duplicates before it
		// becomes an array.
		for (JSSDKAPI api : JSSDKAPI.MP_ALL_APIS) {
			apis.add(api);
		}
		result.put("jsApiList", apis.toArray());
		logger.info("jssdk:{}", JSONUtil.obj2Json(result));
		logger.info("jsapi_ticket:{}, noncestr:{},timestamp:{}, url:{} == sign:{}", jsapi_ticket, noncestr,
				timestamp, reqUrl, sign);
		return result;
	}

	/**
	 * Tickets are cached per appid, not per token, so a cached ticket is reused even when a newer
	 * token is passed. An error reply is returned but not cached, so the next call asks again.
	 */
	public Cacheable getTicketCache(String appid, String token) throws WeixinException {
		String cacheKey = CacheUtils.genCacheKey(JS_TICKET_CACHE, appid);
		Cacheable cache = _redisCache.lookup(cacheKey);
		try {
			if (cache == null) {
				cache = createJSTicket(token);
				Integer code = ((JSApiTicketCache) cache).getErrcode();
				if (code == null || code == 0) {
					_redisCache.caching(cacheKey, cache);
				}
			}
		} catch (Exception e) {
			// HTTP, parsing and Redis failures are all wrapped in a WeixinException.
			throw new WeixinException("get cache error on lock", e);
		}
		return cache;
	}

	private Cacheable createJSTicket(String token) throws Exception {
		// The ticket request URL is built from GET_JS_TICKET_URL with the access token.
		String url = CacheUtils.genCacheKey(GET_JS_TICKET_URL, token);
		String result = HttpClientUtils.doGetURL(url);
		// The raw JSON reply is parsed as it is, so an error reply becomes a ticket object with
		// errcode and errmsg set.
		return JSONUtil.json2Obj(result, JSApiTicketCache.class);
	}

	/**
	 * Loads nothing on purpose: entries are put in by getWeixinProxy, and a get for a key that is
	 * not present ends in an exception.
	 */
	private final static class WeixinProxyCacheLoader extends
			CacheLoader<String, WeixinProxy> {

		public WeixinProxyCacheLoader() {
			super();
		}

		@Override
		public WeixinProxy load(String key) throws Exception {
			return null;
		}
	}

}
