/*
 * Issues the DingTalk access tokens, JSAPI tickets and page signatures that a web page needs to
 * call DingTalk's JS API, keeping tokens and tickets in Redis per app key. getAccessToken and
 * getJsapiTicket each read a JSON value holding the credential and the time it was fetched, reuse
 * it while it is younger than cacheTime, and otherwise call DingTalk and write a fresh value back.
 * getJSApiTicket chains token, ticket and signature in that order and returns them in a map with a
 * fresh nonce and timestamp. Cache failures are logged and treated as a miss, so a broken Redis
 * only costs an extra remote call.
 */
package com.fenlerel.business.car.module.taobao.auth;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.module.taobao.DingTalkEnv;
import com.fenlerel.business.car.module.taobao.OApiException;
import com.dingtalk.oapi.lib.aes.DingTalkJsApiSingnature;
import com.dingtalk.open.client.ServiceFactory;
import com.dingtalk.open.client.api.model.corp.JsapiTicket;
import com.dingtalk.open.client.api.service.corp.CorpConnectionService;
import com.dingtalk.open.client.api.service.corp.JsapiService;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.my.basicservcie.INameResourceService;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.basicservcie.redis.IRedis;
import com.my.comservice.utils.CacheUtils;

import java.security.SecureRandom;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DingTalkAuthHelper {
	
	protected static final Logger logger = LoggerFactory.getLogger(DingTalkAuthHelper.class);
	
    /**
     * 1000 * 6600 ms = 6,600,000 ms, which is 110 minutes: the freshness window of the checks
     * below.
     */
    public static final int cacheTime = 1000 * 6600;
    /**
     * Named Redis resource service; getCacheClient resolves the concrete client from it through
     * cacheServiceName on every cache call.
     */
    @Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	/**
	 * Same 110-minute value as cacheTime, passed as the time argument to every Redis read and
	 * write in this class.
	 */
	private int cache_time_token = 1000 * 6600;
    
	/**
	 * Key templates whose %s is filled with the app key mapped from the corp id, so corps that map
	 * to the same app key share one cached token and one cached ticket.
	 */
	private static final String KEY_TOKEN="ver1.0.1_car_dingding_taoken_%s_app";
    private static final String KEY_JSTICKET="ver1.0.1_car_dingding_jsticket_%s_app";

    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * Builds a 16-character nonce, each character drawn uniformly from the 62 letters and digits
     * by the shared SecureRandom, which is safe to use from several threads.
     */
    private static String newNonceStr() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(NONCE_CHARS.charAt(NONCE_RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return sb.toString();
    }
	
	@Inject
	public DingTalkAuthHelper() {
	}
	
	/**
	 * Returns null when the client cannot be obtained; callers dereference it inside their own try
	 * blocks, so a null turns into a logged exception and a cache miss or a skipped write.
	 */
	protected IRedis getCacheClient() {
		try {
			return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the cached JSON object, or null on a miss or any cache error; getAccessToken treats
	 * both the same way.
	 */
	private JSONObject getAccessTokenFromCache(String corpId) {
		try {
			IRedis redis=getCacheClient();
			String  tokenKey=CacheUtils.genCacheKey(KEY_TOKEN, new Object[]{DingTalkEnv.APP_KEY.get(corpId)});
			return (JSONObject)redis.getObject(tokenKey, cache_time_token);
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}
	
	private void setAccessToken(String corpId,JSONObject tokenObj) {
		try {
			IRedis redis=getCacheClient();
			String  tokenKey=CacheUtils.genCacheKey(KEY_TOKEN, new Object[]{DingTalkEnv.APP_KEY.get(corpId)});
			redis.setObject(tokenKey, tokenObj,cache_time_token);
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * The ticket cache mirrors the token cache: same client, same time argument, only the key
	 * template differs.
	 */
	private JSONObject getJsapiTicketFromCache(String corpId) {
		try {
			IRedis redis=getCacheClient();
			String  ticketKey=CacheUtils.genCacheKey(KEY_JSTICKET, new Object[]{DingTalkEnv.APP_KEY.get(corpId)});
			return (JSONObject)redis.getObject(ticketKey, cache_time_token);
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}
	
	private void setJsapiTicket(String corpId,JSONObject ticketObj) {
		try {
			IRedis redis=getCacheClient();
			String  ticketKey=CacheUtils.genCacheKey(KEY_JSTICKET, new Object[]{DingTalkEnv.APP_KEY.get(corpId)});
			redis.setObject(ticketKey, ticketObj,cache_time_token);
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Age is measured from the stored begin_time, not from the Redis expiry. A token younger than
	 * 6600 s is reused. Otherwise a new one is fetched and cached; a failed remote call is thrown
	 * as OApiException with code 0 and the original message.
	 */
	public String getAccessToken(String corpId) throws OApiException {
	    // Taken before the remote call and stored as begin_time, so a value's age counts from just
	    // before it was requested.
	    long curTime = System.currentTimeMillis();
		JSONObject  accessTokenValue=this.getAccessTokenFromCache(corpId);
		String accToken = "";
		
		// With begin_time 1,000,000 and curTime 7,599,999 the age is 6,599,999 ms and the cached
		// token is returned; at 7,600,000 the age equals cacheTime and a new token is fetched.
		if (accessTokenValue != null &&  (curTime - accessTokenValue.getLong("begin_time"))  < cacheTime) {//已需要保存的过期时间为基准
			return accessTokenValue.getString("access_token");
		}
		
		//直接访问钉钉获取 App Access Token
		try {
			ServiceFactory serviceFactory = ServiceFactory.getInstance();
            CorpConnectionService corpConnectionService = serviceFactory.getOpenService(CorpConnectionService.class);
         	accToken = corpConnectionService.getCorpToken(DingTalkEnv.APP_KEY.get(corpId), DingTalkEnv.APP_SECRET.get(corpId));
         	
         	//缓存
         	JSONObject jsonAccess = new JSONObject();
         	jsonAccess.put("access_token", accToken);
         	jsonAccess.put("begin_time", curTime);
         	this.setAccessToken(corpId, jsonAccess);
        } catch (Exception e) {
            // Any failure, including one from getting the service, is reported with code 0, and
            // nothing is written to the cache.
            throw new OApiException(0, e.getMessage());
        }
		

		return accToken;
	}
	
	/**
	 * 钉钉换取jsapi需要的参数
	 * @param corpId
	 * @param accessToken
	 * @return
	 * @throws OApiException
	 */
	public String getJsapiTicket(String corpId, String accessToken) throws OApiException {
		// The cached ticket is used regardless of which access token the caller passes; that token
		// only matters on a miss.
		JSONObject  jsTicketValue=this.getJsapiTicketFromCache(corpId);
	    long curTime = System.currentTimeMillis();
	    String  jsTicket="";//缓存
	    if (jsTicketValue != null) {
	    	logger.info("jsTicketValue begin_time:{}",jsTicketValue.getLong("begin_time"));
	    }
	    
	    // Stays 0 when nothing is cached; the null check below also covers a cached value without
	    // begin_time.
	    Long beginTime= 0L;
	    if (jsTicketValue != null) {
	    	beginTime = jsTicketValue.getLong("begin_time");
	    }

        // Unlike the token check this uses <=, so a ticket exactly 6,600,000 ms old is still
        // reused, while a token of the same age would be refetched.
        if (jsTicketValue != null &&  beginTime != null && ( curTime - beginTime) <=  cacheTime) {
			return jsTicketValue.getString("ticket");
		}
        
        //钉钉获取jsapi参数
        try {
            ServiceFactory serviceFactory = ServiceFactory.getInstance();
            JsapiService jsapiService = serviceFactory.getOpenService(JsapiService.class);
            JsapiTicket jsapiTicket = jsapiService.getJsapiTicket(accessToken, "jsapi");
            jsTicket = jsapiTicket.getTicket();
            	
         	//缓存
         	JSONObject jsonTicket = new JSONObject();
         	jsonTicket.put("ticket", jsTicket);
         	jsonTicket.put("begin_time", curTime);
         	setJsapiTicket(corpId,jsonTicket);
        } catch (Exception e) {
            throw new OApiException(0, e.getMessage());
        }
        
		return  jsTicket;
	}
	
	/**
	 * Passes url, nonce, timestamp and ticket to DingTalk's signature helper in that order and
	 * wraps any error in OApiException with code 0.
	 */
	public String sign(String ticket, String nonceStr, long timeStamp, String url) throws OApiException {
		try {
			return DingTalkJsApiSingnature.getJsApiSingnature(url,nonceStr,timeStamp,ticket);
		} catch (Exception ex) {
			throw new OApiException(0, ex.getMessage());
		}
	}
	
	/**
	 * Always returns a map. Each step needs the previous one's output, so a failure leaves that
	 * step's value and every later one as null: a token failure leaves jsticket and signature
	 * null, while nonceStr, timeStamp, corpId and agentid are still filled.
	 */
	public Map<String, Object> getJSApiTicket(String corpId, String url) {
		// 注意 URL 一定要动态获取，不能 hardcode
		 
		String nonceStr = newNonceStr();
		// Seconds, not milliseconds: 12,345 ms becomes 12, and this same value is both signed and
		// returned to the page.
		Long timeStamp = System.currentTimeMillis() / 1000;
		String accessToken = null;
		String ticket = null;
		String signature = null;
		// Turned into a string by concatenation so the map carries the agent id as text.
		String agentid=DingTalkEnv.getAgentId(corpId) + "";
		try{
			accessToken = getAccessToken(corpId);
			ticket = getJsapiTicket(corpId,accessToken);
			signature = sign(ticket, nonceStr, timeStamp, url);
		}catch (OApiException e) {
			logger.error(e.getMessage(), e);
		}
		Map<String, Object> ticketMap = Maps.newHashMap();
		ticketMap.put("jsticket", ticket);
		ticketMap.put("signature", signature);
		ticketMap.put("nonceStr", nonceStr);
		ticketMap.put("timeStamp", timeStamp);
		ticketMap.put("corpId", corpId);
		ticketMap.put("agentid", agentid);
		return ticketMap;
	}
}
