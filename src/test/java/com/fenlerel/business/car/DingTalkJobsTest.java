/*
 * End-to-end checks of the DingTalk passenger side against the shared app, for corp dingcorp0001.
 * login() trades a sign-in code at the corp's login URL for a token, which later calls send as the
 * passenger. The first test covers the entry redirect, the profile, a repeated sign-in, an unknown
 * corp and the jsapi signature, which it recomputes with SHA-1. The second books a trip and has
 * the admin distribute it to a TripSetup driver, who receives and completes it. It then expects
 * the two notices in the app's log, addressed to the userid read from the database.
 */
package com.fenlerel.business.car;

import static com.fenlerel.business.car.RunningApp.assertFail;
import static com.fenlerel.business.car.RunningApp.ok;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J14, and the DingTalk passenger's trip where it differs from WeChat's: booking at once, DingTalk notices on receive and complete. */
class DingTalkJobsTest {
    private static final String CORP = "dingcorp0001", CAR = "/dingtalkCar/car/" + CORP;
    private static final String INDEX = "http://127.0.0.1:8080/h5/dingtalkcar/index.html";
    private static RunningApp app;

    @BeforeAll
    static void start() throws Exception {
        app = RunningApp.shared();
    }

    @Test
    void j14SignInAndJsapi() throws Exception {
        HttpResponse<byte[]> entry = app.send("GET", CAR + "/index", null, null);
        // The entry page answers with a 307 redirect to the H5 index, carrying the corpId.
        assertEquals(307, entry.statusCode());
        assertEquals(INDEX + "?corpId=" + CORP, entry.headers().firstValue("Location").orElseThrow());

        String token = login("j14code");
        JSONObject me = ok(app.call("GET", "/dingtalkCar/app/passenger/info", token, null));
        // A DingTalk sign-in is audited at once, with no console audit step.
        assertEquals(1, me.getIntValue("auditStatus"));
        assertEquals("示例企业", me.getString("corpName"));
        long dept = ok(app.call("POST", "/bluescar/department/save", app.adminToken(), "{\"name\":\"DT Legal\"}")).getLongValue("id");
        ok(app.call("PUT", "/dingtalkCar/app/passenger/update", token,
                "{\"name\":\"Chen Yi\",\"telephone\":\"13700000014\",\"departmentId\":" + dept + "}"));
        // the same code again: a new token, the same passenger, refreshed from DingTalk's user detail
        String again = login("j14code");
        assertNotEquals(token, again);
        JSONObject refreshed = ok(app.call("GET", "/dingtalkCar/app/passenger/info", again, null));
        // me was read before the update, so matching values show that the second sign-in overwrote
        // the edited name and phone with DingTalk's.
        assertEquals(me.getLongValue("id"), refreshed.getLongValue("id"));
        assertEquals(me.getString("name"), refreshed.getString("name"));
        assertEquals(me.getString("telephone"), refreshed.getString("telephone"));

        String url = "https://h5.example/dd/index.html";
        JSONObject js = ok(app.call("GET", CAR + "/getJsapiTicket?url=" + URLEncoder.encode(url, UTF_8), null, null));
        assertEquals(CORP, js.getString("corpId"));
        assertEquals("10001", js.getString("agentid"));
        assertTrue(!js.getString("jsticket").isEmpty(), js.toJSONString());
        // Recomputes the signature with the keys in alphabetical order, the url unencoded, and
        // SHA-1 written as lowercase hex.
        String signed = "jsapi_ticket=" + js.getString("jsticket") + "&noncestr=" + js.getString("nonceStr")
                + "&timestamp=" + js.getLongValue("timeStamp") + "&url=" + url;
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(signed.getBytes(UTF_8))),
                js.getString("signature"));

        // mistake: a corpId with no settings
        JSONObject unknown = app.call("GET", "/dingtalkCar/car/nocorp/j14code/login", null, null);
        assertEquals(-1, unknown.getIntValue("code"), unknown.toJSONString());
        assertEquals("", unknown.getString("msg"));
    }

    @Test
    void dingTalkPassengerBooksAndIsNotified() throws Exception {
        TripSetup s = TripSetup.create(app, "DT18");
        // base is the driver app's trip path, and each step below appends the trip id or an action
        // to it.
        String token = login("j18code"), base = "/bluescar/app/travel/driver/";
        ok(app.call("PUT", "/dingtalkCar/app/passenger/update", token,
                "{\"name\":\"Sun Qi\",\"telephone\":\"13700000018\",\"departmentId\":" + s.departmentId + "}"));
        long now = System.currentTimeMillis();
        // The body is left open after bespokeTime so that each call appends its time and the
        // closing brace. estimatedEndtime is two hours ahead (7_200_000 ms).
        String trip = "{\"vehicleType\":" + s.typeId + ",\"startAddress\":\"1 Main St\",\"startLat\":31.2304,\"startLng\":121.4737,"
                + "\"endAddress\":\"Airport T2\",\"endLat\":31.1979,\"endLng\":121.3363,\"customerCount\":2,\"estimatedEndtime\":"
                + (now + 7_200_000) + ",\"bespokeTime\":";
        // mistake: DingTalk's rule turns down a booking time not later than now + 1 ms
        assertFail("预约时间应该要小于当前时间", app.call("POST", "/dingtalkCar/app/travel/passenger/submit", token, trip + now + "}"));
        // no audit step: signed in audited; five minutes ahead passes DingTalk's rule (WeChat's would refuse it)
        JSONObject booked = ok(app.call("POST", "/dingtalkCar/app/travel/passenger/submit", token, trip + (now + 300_000) + "}"));
        long x = booked.getLongValue("id");
        assertEquals(0, booked.getIntValue("nstatus"));
        // The DingTalk userid that every notice is addressed to.
        String user = dingTalkUserId(booked.getLongValue("passengerId"));

        ok(app.call("POST", "/bluescar/travel/" + x + "/distribute", app.adminToken(), "{\"driverId\":" + s.driverId + "}"));
        // The driver's steps move nstatus to 2 on receive, 3 after distance and 4 on complete.
        assertEquals(2, ok(app.call("GET", base + x + "/receive", s.driverToken, null)).getIntValue("nstatus"));
        // The expected log line, newline included; its link carries the corpId and the travelId.
        app.awaitLog("DingTalk link message to user:" + user + " agent:10001 title:Driver DT18已经接收您的行程 text:Driver DT18已经接收您的行程 link:"
                + INDEX + "?corpId=" + CORP + "&travelId=" + x + "\n");
        ok(app.call("GET", base + x + "/bespoke", s.driverToken, null));
        assertEquals(3, ok(app.call("GET", base + "distance", s.driverToken, null)).getIntValue("nstatus"));
        assertEquals(4, ok(app.call("GET", base + "complete", s.driverToken, null)).getJSONObject("travel").getIntValue("nstatus"));
        // The completion notice links to the comment module for the same trip.
        app.awaitLog("DingTalk link message to user:" + user + " agent:10001 title:您的行程已经结束，点击评价 text:您的行程(1 Main St到Airport T2)已经结束 link:"
                + INDEX + "?corpId=" + CORP + "&module=comment&travelId=" + x + "\n");
    }

    private static String login(String code) throws Exception {
        // Kept as the raw response so that a failure shows the whole response in the assertion
        // message.
        JSONObject r = app.call("GET", CAR + "/" + code + "/login", null, null);
        assertEquals(0, r.getIntValue("code"), r.toJSONString());
        return r.getString("data");
    }

    /** The DingTalk userid the passenger signed in with. */
    private static String dingTalkUserId(long passengerId) throws Exception {
        // Joins the passenger's user_id to the DingTalk user row and reads that row's openid.
        try (Connection c = DriverManager.getConnection(RunningApp.DB_URL, "root", "");
             PreparedStatement s = c.prepareStatement("select u.openid from t_passenger p join t_dingtalk_user_info u on u.id = p.user_id where p.id = ?")) {
            s.setLong(1, passengerId);
            ResultSet rs = s.executeQuery();
            // If the passenger has no row, getString throws SQLException.
            rs.next();
            return rs.getString(1);
        }
    }
}
