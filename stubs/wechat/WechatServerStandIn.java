// Stand-in for WeChat's API servers (https://api.weixin.qq.com) as the third-party-platform sign-in uses them:
// component token, OAuth code -> openid, authoriser token, user info, JS-API ticket. Every answer is computed
// from the request: tokens and tickets are SHA-1 digests of their inputs, the openid follows from app and code,
// the user from the openid (only openids it gave out). On start it also plays WeChat's push: it writes the
// component verify ticket and each authoriser's refresh token into Redis, as weixin4j caches them.
// Start: main(port, componentAppId, redisHost:redisPort, authorizerAppId[,authorizerAppId...]).
package wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.model.Token;
import com.foxinmy.weixin4j.util.DigestUtil;
import com.mumu.walnut.basicservice.module.wechat.cache.RedisCacheImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPool;

public class WechatServerStandIn {

    private static final Logger logger = LoggerFactory.getLogger(WechatServerStandIn.class);

    private final String _componentAppId;
    private final List<String> _authorizerAppIds;
    private final Map<String, String> _openIds = new ConcurrentHashMap<String, String>();// 已发放的 openid -> 公众号 appid

    public WechatServerStandIn(String componentAppId, List<String> authorizerAppIds) {
        _componentAppId = componentAppId;
        _authorizerAppIds = authorizerAppIds;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String[] redis = args[2].split(":");
        WechatServerStandIn standIn = new WechatServerStandIn(args[1], List.of(args[3].split(",")));
        // 微信推送：component_verify_ticket 与授权方的 authorizer_refresh_token
        RedisCacheImpl cache = new RedisCacheImpl(new JedisPool(redis[0], Integer.parseInt(redis[1])));
        // WeChat pushes a fresh verify ticket to the platform every ten minutes. This writes one
        // fixed ticket once, at start, and never renews it.
        cache.caching("weixin4j_third_party_ticket_" + standIn._componentAppId, new Token(standIn.verifyTicket()));
        for (String appId : standIn._authorizerAppIds) {
            cache.caching("weixin4j_third_party_percode_ticket_" + standIn._componentAppId + "_" + appId,
                    new Token(standIn.refreshToken(appId)));
        }
        // WeChat's API answers over HTTPS. This serves plain HTTP, and only on 127.0.0.1.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        logger.info("WeChat stand-in on 127.0.0.1:{}, component {}, authorizers {}", port, args[1], args[3]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        logger.info("{} {}", exchange.getRequestMethod(), exchange.getRequestURI());
        JSONObject answer;
        if (path.equals("/cgi-bin/component/api_component_token")) {
            answer = componentToken(JSON.parseObject(exchange.getRequestBody(), JSONObject.class));
        } else if (path.equals("/sns/oauth2/component/access_token")) {
            answer = oauthToken(query);
        } else if (path.equals("/cgi-bin/component/api_authorizer_token")) {
            answer = authorizerToken(query, JSON.parseObject(exchange.getRequestBody(), JSONObject.class));
        } else if (path.equals("/cgi-bin/user/info")) {
            answer = userInfo(query);
        } else if (path.equals("/cgi-bin/ticket/getticket")) {
            answer = jsTicket(query);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** W1 POST /cgi-bin/component/api_component_token */
    private JSONObject componentToken(JSONObject body) {
        if (!_componentAppId.equals(body.getString("component_appid"))
                || !verifyTicket().equals(body.getString("component_verify_ticket"))) {
            return error(61006, "component ticket is invalid");
        }
        JSONObject answer = new JSONObject();
        answer.put("component_access_token", componentAccessToken());
        // WeChat issues a new access token on each request, and that token lapses after expires_in
        // seconds. Here every token is a fixed digest of its inputs, so repeated requests return
        // the same value, and it is still accepted after the 7200 seconds.
        answer.put("expires_in", 7200);
        return answer;
    }

    /** W2 GET /sns/oauth2/component/access_token: the openid follows from the app and the code */
    private JSONObject oauthToken(Map<String, String> query) {
        if (!componentAccessToken().equals(query.get("component_access_token"))) {
            return error(40001, "invalid credential");
        }
        String appId = query.get("appid");
        String code = query.get("code");
        if (!_authorizerAppIds.contains(appId) || code == null || code.isEmpty()) {
            return error(40029, "invalid code");
        }
        // WeChat takes each OAuth code only once and only for a few minutes. Here any non-empty
        // code is accepted any number of times, and the same app and code always give the same
        // openid.
        String openId = "o" + sha1("openid", appId, code).substring(0, 27);
        _openIds.put(openId, appId);
        JSONObject answer = new JSONObject();
        answer.put("access_token", sha1("oauth_access_token", openId, code));
        answer.put("expires_in", 7200);
        answer.put("refresh_token", sha1("oauth_refresh_token", openId, code));
        answer.put("openid", openId);
        answer.put("scope", "snsapi_base");
        return answer;
    }

    /** W3 POST /cgi-bin/component/api_authorizer_token */
    private JSONObject authorizerToken(Map<String, String> query, JSONObject body) {
        String appId = body.getString("authorizer_appid");
        if (!componentAccessToken().equals(query.get("component_access_token"))) {
            return error(40001, "invalid credential");
        }
        if (!_authorizerAppIds.contains(appId) || !refreshToken(appId).equals(body.getString("authorizer_refresh_token"))) {
            return error(61023, "refresh_token is invalid");
        }
        JSONObject answer = new JSONObject();
        answer.put("authorizer_access_token", authorizerAccessToken(appId));
        answer.put("expires_in", 7200);
        answer.put("authorizer_refresh_token", refreshToken(appId));
        return answer;
    }

    /** W4 GET /cgi-bin/user/info: the user follows from the openid, one that W2 gave out for the same app */
    private JSONObject userInfo(Map<String, String> query) {
        String appId = authorizerOf(query.get("access_token"));
        if (appId == null) {
            return error(40001, "invalid credential");
        }
        String openId = query.get("openid");
        if (!appId.equals(_openIds.get(openId))) {
            return error(40003, "invalid openid");
        }
        // WeChat returns the user's real profile. Here every field is derived from the openid's
        // digest, except subscribe_time, which is the current time on each call.
        String digest = sha1("user", openId);
        JSONObject answer = new JSONObject();
        answer.put("openid", openId);
        answer.put("nickname", "微信用户" + digest.substring(0, 4));
        answer.put("sex", (digest.charAt(0) % 2) + 1);
        answer.put("city", "城市" + digest.substring(4, 8));
        answer.put("province", "省份" + digest.substring(8, 12));
        answer.put("country", "国家" + digest.substring(12, 16));
        answer.put("headimgurl", "https://wx.example/head/" + openId + "/132");
        answer.put("privilege", new JSONArray());
        answer.put("subscribe_time", System.currentTimeMillis() / 1000);
        answer.put("unionid", "u" + digest.substring(4, 31));
        return answer;
    }

    /** W5 GET /cgi-bin/ticket/getticket?type=jsapi */
    private JSONObject jsTicket(Map<String, String> query) {
        String accessToken = query.get("access_token");
        if (authorizerOf(accessToken) == null) {
            return error(40001, "invalid credential");
        }
        JSONObject answer = error(0, "ok");
        answer.put("ticket", sha1("jsapi_ticket", accessToken));
        answer.put("expires_in", 7200);
        return answer;
    }

    private String verifyTicket() {
        return "ticket@@@" + sha1("component_verify_ticket", _componentAppId);
    }

    private String refreshToken(String appId) {
        return "refreshtoken@@@" + sha1("authorizer_refresh_token", _componentAppId, appId);
    }

    private String componentAccessToken() {
        return sha1("component_access_token", _componentAppId, verifyTicket());
    }

    private String authorizerAccessToken(String appId) {
        return sha1("authorizer_access_token", appId, refreshToken(appId));
    }

    /** the authoriser whose access token this is, or null */
    private String authorizerOf(String accessToken) {
        for (String appId : _authorizerAppIds) {
            if (authorizerAccessToken(appId).equals(accessToken)) {
                return appId;
            }
        }
        return null;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("errcode", code);
        answer.put("errmsg", msg);
        return answer;
    }

    private static String sha1(String... parts) {
        return DigestUtil.SHA1(String.join(":", parts));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
