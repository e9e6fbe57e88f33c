/*
 * Checks the passenger flows that start in WeChat, against the shared running application. It
 * covers OAuth sign-in redirects, the JS-SDK signature with its ticket cached in Redis, profile
 * and lookup endpoints, and saved addresses. app.send is used where raw redirects or status codes
 * matter and app.call for JSON answers. Tokens come from a redirect's weixin_key or from
 * WechatSignIn. j13 also reads and writes the application's Redis cache directly, to check the
 * signature and to force a token refusal.
 */
package com.fenlerel.business.car;

import static com.fenlerel.business.car.RunningApp.assertFail;
import static com.fenlerel.business.car.RunningApp.ok;
import static com.fenlerel.business.car.WechatSignIn.APPID;
import static com.fenlerel.business.car.WechatSignIn.COMPONENT_APPID;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.model.Token;
import com.mumu.walnut.basicservice.module.wechat.bean.JSApiTicketCache;
import com.mumu.walnut.basicservice.module.wechat.cache.RedisCacheImpl;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/** J13, J15, J16: WeChat passengers sign in through the WeChat stand-in, then use their weixin_key. */
class WechatJobsTest {
    /**
     * Set once in start, before any test.
     */
    private static RunningApp app;

    @BeforeAll
    static void start() throws Exception {
        app = RunningApp.shared();
    }

    @Test
    void j13SignInAndJsSdk() throws Exception {
        String index = "/wechatcar/car/" + APPID + "/index";
        // first visit: to WeChat's authorize page, which sends the user back to this index
        String authorize = location(app.send("GET", index, null, null));
        assertTrue(authorize.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + APPID + "&redirect_uri="
                + URLEncoder.encode("http://127.0.0.1:" + app.port + index, UTF_8) + "&response_type=code&scope=snsapi_base"), authorize);
        assertTrue(authorize.endsWith("&component_appid=wxcomponent0001#wechat_redirect"), authorize);
        // back with a code: a new WeChat user and passenger, and the passenger index with a weixin_key
        String home = location(app.send("GET", index + "?code=j13code", null, null));
        assertTrue(home.startsWith("http://127.0.0.1:8080/h5/car/index.html?weixin_key="), home);
        // The home URL holds '=' only in its query, so everything after the first '=' is the
        // weixin_key.
        JSONObject me = ok(app.call("GET", "/wechatcar/app/passenger/info", home.substring(home.indexOf('=') + 1), null));
        // A newly created passenger starts with auditStatus 0.
        assertEquals(0, me.getIntValue("auditStatus"));
        assertTrue(me.getString("nickName").startsWith("微信用户"), me.toJSONString());
        // the same WeChat user again (oauth callback): the same passenger
        assertEquals(me.getLongValue("id"), ok(app.call("GET", "/wechatcar/app/passenger/info",
                WechatSignIn.token(app, "j13code"), null)).getLongValue("id"));

        String url = "https://h5.example/car/index.html";
        // Signing needs no token.
        JSONObject sign = app.call("GET", "/wechatcar/car/singn/" + APPID + "/jsticket/singn?url=" + URLEncoder.encode(url, UTF_8), null, null);
        assertEquals(0, sign.getIntValue("code"), sign.toJSONString());
        assertEquals(APPID, sign.getString("appid"));
        assertTrue(sign.getJSONArray("jsApiList").contains("chooseImage"));
        JSApiTicketCache ticket;
        // The sign call above has cached the ticket under this key; it is stored with Java
        // serialization, hence SerializationUtils.
        try (Jedis jedis = new Jedis("127.0.0.1", RunningApp.REDIS_PORT)) {
            ticket = SerializationUtils.deserialize(jedis.get(("v2.3_weixin_js_ticket_cache_" + APPID).getBytes(UTF_8)));
        }
        // The string is rebuilt in key order jsapi_ticket, noncestr, timestamp, url, with the url
        // unencoded. Its SHA-1 in lowercase hex must equal the returned signature.
        String signed = "jsapi_ticket=" + ticket.getTicket() + "&noncestr=" + sign.getString("nonceStr")
                + "&timestamp=" + sign.getString("timestamp") + "&url=" + url;
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(signed.getBytes(UTF_8))),
                sign.getString("signature"));
        // WeChat refuses the ticket for a revoked access token: the refusal is answered, not kept
        String tokenKey = "weixin4j_mp_token_component_" + COMPONENT_APPID + "_" + APPID + "_" + COMPONENT_APPID + "_" + APPID;
        String signPath = "/wechatcar/car/singn/" + APPID + "/jsticket/singn?url=" + URLEncoder.encode(url, UTF_8);
        try (JedisPool pool = new JedisPool("127.0.0.1", RunningApp.REDIS_PORT)) {
            RedisCacheImpl cache = new RedisCacheImpl(pool);
            // With the ticket evicted, the next sign call must fetch a new ticket using the
            // revoked token.
            cache.evict("v2.3_weixin_js_ticket_cache_" + APPID);
            cache.caching(tokenKey, new Token("revoked", 7_200_000L));
            assertEquals(40001, app.call("GET", signPath, null, null).getIntValue("code"));
            // Once the revoked token is gone, the next call fetches a fresh one and signs with
            // code 0. That shows the refusal was not cached.
            cache.evict(tokenKey);
            assertEquals(0, app.call("GET", signPath, null, null).getIntValue("code"));
        }

        // mistake: WeChat's callback without a code
        assertEquals("http://127.0.0.1:8080/h5/car/error.html",
                location(app.send("GET", "/wechatcar/car/" + APPID + "/oauth?state=STATE", null, null)));
    }

    @Test
    void j15ProfileAndLookups() throws Exception {
        String admin = app.adminToken();
        long d1 = ok(app.call("POST", "/bluescar/department/save", admin, "{\"name\":\"WX Finance\"}")).getLongValue("id");
        long d2 = ok(app.call("POST", "/bluescar/department/save", admin, "{\"name\":\"WX Sales\"}")).getLongValue("id");
        long t1 = ok(app.call("POST", "/bluescar/vehicletype/save", admin, "{\"name\":\"WX Sedan\"}")).getLongValue("id");
        long t2 = ok(app.call("POST", "/bluescar/vehicletype/save", admin, "{\"name\":\"WX Van\"}")).getLongValue("id");
        // Only t1 gets a car, which the workingCarCount checks below rely on.
        ok(app.call("POST", "/bluescar/car/save", admin, "{\"plateNumber\":\"沪WX0015\",\"vehicleType\":" + t1 + ",\"vehicleBrand\":\"Sedan\"}"));
        String token = WechatSignIn.token(app, "j15code");

        JSONArray departs = ok(app.call("GET", "/wechatcar/app/department/departs", token, null)).getJSONArray("items");
        assertEquals("WX Finance", item(departs, d1).getString("name"));
        assertEquals("WX Sales", item(departs, d2).getString("name"));
        // mistake: no telephone
        assertFail("数据参数错误", app.call("PUT", "/wechatcar/app/passenger/update", token,
                "{\"name\":\"Chen Yi\",\"departmentId\":" + d1 + "}"));
        ok(app.call("PUT", "/wechatcar/app/passenger/update", token,
                "{\"name\":\"Chen Yi\",\"telephone\":\"13700000003\",\"departmentId\":" + d2 + "}"));
        JSONObject me = ok(app.call("GET", "/wechatcar/app/passenger/info", token, null));
        assertEquals("Chen Yi", me.getString("name"));
        assertEquals("13700000003", me.getString("telephone"));
        assertEquals("WX Sales", me.getJSONObject("department").getString("name"));

        JSONArray types = ok(app.call("GET", "/wechatcar/app/vehicletype/types?useCarTime=" + System.currentTimeMillis(), token, null))
                .getJSONArray("items");
        // One car was saved for t1 and none for t2.
        assertEquals(1, item(types, t1).getIntValue("workingCarCount"));
        assertEquals(0, item(types, t2).getIntValue("workingCarCount"));
        // ping answers an empty object.
        assertEquals(new JSONObject(), ok(app.call("GET", "/wechatcar/app/passenger/ping", token, null)));
        // logout answers the passenger it signed out.
        assertEquals(me.getLongValue("id"), ok(app.call("GET", "/wechatcar/app/passenger/logout", token, null)).getLongValue("id"));
    }

    @Test
    void j16Addresses() throws Exception {
        String token = WechatSignIn.token(app, "j16code"), base = "/wechatcar/app/passenger/address";
        // mistake: no lat
        assertFail("数据参数错误", app.call("POST", base + "/save", token, "{\"name\":\"Home\",\"address\":\"1 Century Ave\",\"lng\":121.4998}"));
        long home = ok(app.call("POST", base + "/save", token,
                "{\"name\":\"Home\",\"address\":\"1 Century Ave\",\"lat\":31.2397,\"lng\":121.4998}")).getLongValue("id");
        long office = ok(app.call("POST", base + "/save", token,
                "{\"name\":\"Office\",\"address\":\"88 Huaihai Rd\",\"lat\":31.22,\"lng\":121.46,\"desc1\":\"5F\"}")).getLongValue("id");
        JSONArray history = ok(app.call("GET", base + "/history", token, null)).getJSONArray("items");
        assertEquals(2, history.size());
        // the degrees come back from the stored millionths of a degree
        assertEquals(31.2397, item(history, home).getDoubleValue("lat"), 1e-5);
        assertEquals(121.4998, item(history, home).getDoubleValue("lng"), 1e-5);
        assertEquals("88 Huaihai Rd", item(history, office).getString("address"));
        // delete answers the deleted address.
        assertEquals("Home", ok(app.call("DELETE", base + "/" + home + "/delete", token, null)).getString("name"));
        history = ok(app.call("GET", base + "/history", token, null)).getJSONArray("items");
        assertEquals(1, history.size());
        assertEquals(office, history.getJSONObject(0).getLongValue("id"));
    }

    private static String location(HttpResponse<byte[]> r) {
        // Redirects must come as 307; orElseThrow fails when the Location header is missing.
        assertEquals(307, r.statusCode());
        return r.headers().firstValue("Location").orElseThrow();
    }

    private static JSONObject item(JSONArray items, long id) {
        // The first entry with the id wins; orElseThrow fails the test when none matches.
        return items.stream().map(o -> (JSONObject) o).filter(o -> o.getLongValue("id") == id).findFirst().orElseThrow();
    }
}
