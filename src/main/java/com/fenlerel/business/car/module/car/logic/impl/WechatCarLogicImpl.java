/*
 * Handles WeChat login and JS-SDK signing for car passengers through a WeChat third-party
 * component account. init reads the component app id from configuration and builds the component
 * proxy. Every other method depends on init, because the proxy and app id stay null until it runs.
 * getWeixinProxy builds per-account proxies from the component proxy and caches them for a day.
 * wechatSign turns an OAuth code into an openId, makes sure a WeChat user record and a passenger
 * exist, then appends a login token to the index URL. createJSSingn gets the account's access
 * token, reads or fetches a JS-API ticket through Redis, and returns a SHA-1 signature with its
 * inputs.
 */
package com.fenlerel.business.car.module.car.logic.impl;

import com.alibaba.fastjson.JSONArray;
import com.fenlerel.business.car.module.car.logic.IWechatCarLogic;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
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
    /**
     * This is the query-parameter name under which wechatSign appends the generated token to the
     * index URL.
     */
    public static final String weixin_key = "weixin_key";
    /**
     * genCacheKey fills the %s with the account's app id, giving one Redis ticket entry per
     * account.
     */
    public static final String JS_TICKET_CACHE = "v2.3_weixin_js_ticket_cache_%s";

    @Inject
    private IPassengerService passengerService;

    @Inject
    private IWeixinUserService _weixinUserService;

    @Inject
    private IWeixinAccountService _weixinAccountService;

    /**
     * This is assigned only in initWechatComponentApp, so it is null until init has run.
     */
    private WeixinComponentProxy _wechatComponentProxy;

    /**
     * Three configuration keys are read here: componentAppId, app.passenger.car.error (the failure
     * URL) and app.passenger.car.index (the landing URL).
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    /**
     * The same Redis storager backs the component proxy and the JS ticket cache in getTicketCache.
     */
    @Inject
    @ServiceRedis
    protected CacheStorager _redisCache;

    private String _componentAppId;

    /**
     * Keys are componentAppId and authAppId joined with no separator, and entries expire one day
     * after they are put.
     */
    LoadingCache<String, WeixinProxy> _componentWechatProxyCache =
            CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.DAYS).build(new WeixinProxyCacheLoader());

    // Loads nothing; proxies are put into the cache explicitly after creation.
    private static final class WeixinProxyCacheLoader extends CacheLoader<String, WeixinProxy> {
        public WeixinProxyCacheLoader() {
        }

        @Override
        public WeixinProxy load(String key) throws Exception {
            // A loader that returns null makes Guava's get throw InvalidCacheLoadException on a
            // miss. getWeixinProxy catches it and falls through to building the proxy.
            return null;
        }
    }

    /**
     * Guice injects the fields after this constructor runs, so setup needing _conf or the services
     * has to wait for init.
     */
    @Inject
    public WechatCarLogicImpl() {
    }

    public void init() {
        _componentAppId = _conf.getOrDefault("componentAppId", "YOUR_COMPONENT_APP_ID");
        initWechatComponentApp();
    }

    /**
     * A missing account row for the component app id makes getWeixinId throw here, so init fails.
     * The account list holds the same app id and secret as the outer account.
     */
    private void initWechatComponentApp() {
        List<WeixinAccount> accountList = Lists.newArrayList();
        WeixinAccountEntity weixinAccount = _weixinAccountService.getAccountByAppid(_componentAppId);
        WeixinAccount account = new WeixinAccount(weixinAccount.getWeixinId(), weixinAccount.getSecret());
        accountList.add(account);
        WeixinMpAccount mpAccount = new WeixinMpAccount(weixinAccount.getWeixinId(), weixinAccount.getSecret(), accountList);
        _wechatComponentProxy = new WeixinComponentProxy(mpAccount, _redisCache);
    }

    @Override
    public String wechatSign(String weixinId, String code, String state) throws WeixinException {
        // The same error URL is returned for a blank weixinId and for any exception below.
        String error = _conf.get("app.passenger.car.error");
        if (StringUtils.isEmpty(weixinId)) {
            return error;
        }
        String url = "";
        try {
            logger.info("componentAccount:{} code:{}", _componentAppId, code);
            // With an empty code or no proxy, the view comes back without an openId, and the flow
            // continues with openId null.
            WeixinOauthView check = checkWeixinOauth(code, _componentAppId, weixinId);
            String openId = check.getOpenId();
            logger.info("user openId:{} , weixinId:{} code:{}", openId, weixinId, code);
            WeixinUserInfoEntity weixinUser;
            // Interning yields one shared lock object per distinct weixinId+openId string, e.g.
            // "wx1" and "oA" lock on "wx1oA". Concurrent logins of one user therefore cannot both
            // create the user or passenger, while different users do not block each other.
            synchronized (("" + weixinId + openId).intern()) {
                // A null return from checkWeixinExists makes the getId call below throw, and the
                // outer catch turns that into the error URL.
                weixinUser = checkWeixinExists(_componentAppId, weixinId, openId);
                Passenger4UserEntity passenger = passengerService.getPassengerByWeixin(weixinUser.getId());
                if (passenger == null) {
                    // A new passenger starts with nstatus 0 and auditStatus 0 and is copied from
                    // the WeChat profile.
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
            // The token is generated outside the lock, since the user and passenger rows already
            // exist at this point.
            String token = _weixinUserService.generateToken(weixinUser.getId());
            url = _conf.get("app.passenger.car.index");
            logger.info("url:{} openId:{}", url, openId);
            // The separator depends on the configured URL, e.g. "/index" becomes
            // "/index?weixin_key=T" and "/index?a=1" becomes "/index?a=1&weixin_key=T". A missing
            // config value throws here and yields the error URL.
            if (url.contains("?")) {
                url = url + "&" + weixin_key + "=" + token;
            } else {
                url = url + "?" + weixin_key + "=" + token;
            }
        } catch (Exception e) {
            logger.error("car index wechat error", e);
            url = error;
        }
        return url;
    }

    /**
     * The per-account proxy is only checked for existence; the code is exchanged for the OAuth
     * token through the component proxy.
     */
    public WeixinOauthView checkWeixinOauth(String code, String componentAppId, String authAppId) throws WeixinException {
        WeixinOauthView view = new WeixinOauthView();
        if (StringUtils.isEmpty(code)) {
            return view;
        }
        WeixinProxy weixinProxy = getWeixinProxy(componentAppId, authAppId);
        if (weixinProxy == null) {
            return view;
        }
        OauthToken token = getComponentProxy().component(componentAppId).getAuthorizationToken(authAppId, code);
        String openId = token.getOpenId();
        view.setOauth(true);
        view.setOpenId(openId);
        return view;
    }

    public WeixinComponentProxy getComponentProxy() {
        return _wechatComponentProxy;
    }

    @Override
    public String getComponentAppId() {
        return _componentAppId;
    }

    @Override
    public WeixinProxy getWeixinProxy(String componentAppId, String authAppId) {
        try {
            if (StringUtils.isEmpty(componentAppId) || StringUtils.isEmpty(authAppId)) {
                return null;
            }
            // A cache miss throws instead of returning null, and the empty catch ignores that
            // along with any other lookup failure.
            WeixinProxy wp = _componentWechatProxyCache.get(componentAppId + authAppId);
            if (wp != null) {
                return wp;
            }
        } catch (Exception e) {
        }
        try {
            // A null proxy is not cached, so the next call for the same pair tries again.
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

    /**
     * The stored user is returned when present. Otherwise the profile is fetched from WeChat and
     * saved. Any failure, including a null proxy at getUser, is logged and gives null.
     */
    public WeixinUserInfoEntity checkWeixinExists(String componentAppId, String weixinId, String openId) {
        try {
            WeixinUserInfoEntity weixinUser = _weixinUserService.getUser(weixinId, openId);
            if (weixinUser == null) {
                WeixinProxy weixinProxy = getWeixinProxy(componentAppId, weixinId);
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
                // Privilege is stored as JSON text only when WeChat returned one, and stays unset
                // otherwise.
                if (json != null) {
                    weixinUser.setPrivilege(json.toJSONString());
                }
                weixinUser.setProvince(user.getProvince());
                weixinUser.setSex(user.getGender());
                weixinUser.setSubscribeTime(user.getSubscribeTime());
                weixinUser.setCreateTime(System.currentTimeMillis());
                // The entity returned by add replaces the local object, so the caller gets
                // whatever add returns.
                weixinUser = _weixinUserService.add(weixinUser);
            }
            return weixinUser;
        } catch (Exception e) {
            logger.error(" check fllow error!", e);
        }
        return null;
    }

    @Override
    public Map<String, Object> createJSSingn(String weixinId, String url) throws WeixinException {
        Map<String, Object> result = Maps.newHashMap();
        // "code" stays 0 on success and is replaced by WeChat's errcode when the ticket request
        // failed.
        result.put("code", 0);
        WeixinProxy weixinProxy = getWeixinProxy(_componentAppId, weixinId);
        // Signing needs a live access token for the account; an empty one, or no proxy for the
        // account, aborts with an exception.
        String token = weixinProxy == null ? null : weixinProxy.getTokenManager().getAccessToken();
        if (StringUtils.isEmpty(token)) {
            throw new WeixinException("token 无法获取");
        }
        JSApiTicketCache ticket = (JSApiTicketCache) getTicketCache(weixinId, token);
        Integer code = ticket.getErrcode();
        // An error ticket returns only code and msg, with no signature fields.
        if (code != null && code != 0) {
            result.put("code", code);
            result.put("msg", ticket.getErrmsg());
            return result;
        }
        String jsapi_ticket = ticket.getTicket();

        Map<String, String> signMap = new HashMap<>();
        String timestamp = DateUtil.timestamp2string();
        String noncestr = RandomUtil.generateString(24);
        signMap.put("timestamp", timestamp);
        signMap.put("noncestr", noncestr);
        signMap.put("jsapi_ticket", jsapi_ticket);
        signMap.put("url", url);
        // The four values (timestamp, noncestr, jsapi_ticket, url) are joined into one string and
        // hashed with SHA-1. The page must sign with the same url, timestamp and nonce that are
        // returned here.
        String signString = MapUtil.toJoinString(signMap, false, false);
        String sign = DigestUtil.SHA1(signString);
        // The account's weixinId is returned as the appid the page configures.
        result.put("appid", weixinId);
        result.put("timestamp", timestamp);
        result.put("nonceStr", noncestr);
        result.put("signature", sign);

        // Copying into a HashSet drops duplicates, and the array order follows the set's iteration
        // order.
        Set<JSSDKAPI> apis = Sets.newHashSet();
        for (JSSDKAPI api : JSSDKAPI.MP_ALL_APIS) {

            apis.add(api);
        }
        result.put("jsApiList", apis.toArray());
        logger.info("jssdk:{}", JSONUtil.obj2Json(result));
        logger.info("noncestr:{},timestamp:{}, url:{} == sign:{}", noncestr, timestamp, url, sign);
        return result;
    }

    /**
     * Uses one Redis key per appid. The token matters only on a miss, when a new ticket is fetched
     * with it. A hit is returned without checking its content. A failure in the lookup itself is
     * outside the try and propagates as thrown.
     */
    public Cacheable getTicketCache(String appid, String token) throws WeixinException {
        String cacheKey = CacheUtils.genCacheKey(JS_TICKET_CACHE, appid);
        JSApiTicketCache cache = (JSApiTicketCache) _redisCache.lookup(cacheKey);
        try {
            // On a miss a new ticket is fetched and stored, unless WeChat answered with an error
            // code. Any failure while fetching or storing becomes a WeixinException.
            if (cache == null) {
                cache = (JSApiTicketCache) createJSTicket(token);
                if (cache.getErrcode() == null || cache.getErrcode() == 0) {
                    _redisCache.caching(cacheKey, cache);
                }
            }
        } catch (Exception e) {
            throw new WeixinException("get cache error on lock", e);
        }
        return cache;
    }

    /**
     * The %s is filled with the access token by genCacheKey in createJSTicket.
     */
    public static final String GET_JS_TICKET_URL = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=%s&type=jsapi";

    /**
     * Makes a GET request and parses the JSON body into a ticket. Both WeChat error replies and
     * valid tickets come back as objects, and any network or parse failure propagates to
     * getTicketCache.
     */
    private Cacheable createJSTicket(String token) throws Exception {
        String url = CacheUtils.genCacheKey(GET_JS_TICKET_URL, token);
        String result = HttpClientUtils.doGetURL(url);
        return JSONUtil.json2Obj(result, JSApiTicketCache.class);
    }
}
