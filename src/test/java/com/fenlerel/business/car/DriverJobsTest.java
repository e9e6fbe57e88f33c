package com.fenlerel.business.car;

import static com.fenlerel.business.car.RunningApp.assertFail;
import static com.fenlerel.business.car.RunningApp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Calendar;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J10–J12: the driver app's account, duty log and live socket.io channel. */
class DriverJobsTest {
    private static RunningApp app;
    private static String admin;

    @BeforeAll
    static void start() throws Exception {
        app = RunningApp.shared();
        admin = app.adminToken();
    }

    @Test
    void j10DriverAccount() throws Exception {
        String tel = "13911100010", base = "/bluescar/app/driver";
        String code = smsCode(tel);
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        // mistake: a code that was not sent
        assertFail("短信验证码错误", app.call("POST", base + "/register", null,
                "{\"name\":\"Li Si\",\"telephone\":\"" + tel + "\",\"password\":\"p1\",\"verificateCode\":\"" + wrong + "\"}"));
        assertNotNull(ok(app.call("POST", base + "/register", null,
                "{\"name\":\"Li Si\",\"telephone\":\"" + tel + "\",\"password\":\"p1\",\"verificateCode\":\"" + code + "\"}")).getString("aspect"));
        String token = ok(app.call("POST", base + "/login", null, login(tel, "p1"))).getString("aspect");
        assertEquals(tel, ok(app.call("GET", base + "/info", token, null)).getString("telephone"));
        ok(app.call("PUT", base + "/update", token, "{\"verificateCode\":\"x\",\"name\":\"Li Si Jr\",\"sex\":1}"));
        assertEquals("Li Si Jr", ok(app.call("GET", base + "/info", token, null)).getString("name"));

        String reset = ok(app.call("POST", base + "/reset", null, "{\"telephone\":\"" + tel
                + "\",\"password\":\"p2\",\"verificateCode\":\"" + smsCode(tel) + "\"}")).getString("aspect");
        assertNotEquals(token, reset);
        assertFail("密码错误", app.call("POST", base + "/login", null, login(tel, "p1")));
        ok(app.call("POST", base + "/login", null, login(tel, "p2")));
        ok(app.call("GET", base + "/logout", reset, null));
        JSONObject gone = app.call("GET", base + "/info", reset, null);
        assertEquals(-100000, gone.getIntValue("code"));
        assertEquals("用户不存在", gone.getString("msg"));
    }

    @Test
    void j11DutyAndMonthlyWorkCounts() throws Exception {
        String[] d = TripSetup.driver(app, "Zhao Liu", "13911100011");
        long id = Long.parseLong(d[0]);
        String base = "/bluescar/app/driver";
        // mistake: no Authorization header
        assertFail("请求参数错误", app.call("GET", base + "/worklog/work", null, null));
        assertNotNull(ok(app.call("GET", base + "/worklog/work", d[1], null)).getLong("workTime"));
        assertEquals(1, ok(app.call("GET", base + "/info", d[1], null)).getIntValue("workStatus"));
        assertNotNull(ok(app.call("GET", base + "/worklog/rest", d[1], null)).getLong("restTime"));
        assertEquals(2, ok(app.call("GET", base + "/info", d[1], null)).getIntValue("workStatus"));
        assertEquals(1, ok(app.call("GET", base + "/worklog/logs", d[1], null)).getIntValue("count"));
        // rested first, then at work: working
        String other = TripSetup.driver(app, "Zhou Ba", "13911100013")[1];
        ok(app.call("GET", base + "/worklog/rest", other, null));
        Thread.sleep(20);
        ok(app.call("GET", base + "/worklog/work", other, null));
        Thread.sleep(20);
        assertEquals(1, ok(app.call("GET", base + "/info", other, null)).getIntValue("workStatus"));

        JSONObject logs = ok(app.call("POST", "/bluescar/driver/worklog/lists", admin, "{\"driverId\":" + id + "}"));
        assertEquals(1, logs.getIntValue("count"));
        assertEquals(id, logs.getJSONArray("items").getJSONObject(0).getLongValue("driverId"));

        JSONArray stats = ok(app.call("POST", "/bluescar/driver/work/statistics/lists?pageNum=0&limit=1000", admin, "{}"))
                .getJSONArray("items");
        JSONObject mine = stats.stream().map(o -> (JSONObject) o)
                .filter(o -> o.getLongValue("driverId") == id).findFirst().orElseThrow();
        assertEquals(1, mine.getIntValue("count"));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, mine.getIntValue("month"));
    }

    @Test
    void j12SocketLoginAndLocation() throws Exception {
        String[] d = TripSetup.driver(app, "Sun Qi", "13911100012");
        Socket socket = IO.socket("http://127.0.0.1:" + app.socketPort);
        Socket stranger = IO.socket("http://127.0.0.1:" + app.socketPort);
        try {
            assertEquals(0, logined(socket, d[1]).getIntValue("code"));
            for (int i = 0; i < 3; i++) {
                socket.emit("location", d[1], "{\"lat\":31.2304,\"lng\":121.4737}");
            }
            JSONObject detail = await(() -> call("GET", "/bluescar/driver/" + d[0] + "/detail", null),
                    v -> v.getDoubleValue("lat") == 31.2304);
            assertEquals(31.2304, detail.getDoubleValue("lat"), 1e-9);
            assertEquals(121.4737, detail.getDoubleValue("lng"), 1e-9);
            JSONObject rows = await(() -> call("POST", "/bluescar/driverLocation/lists", "{\"driverId\":" + d[0] + "}"),
                    v -> v.getIntValue("count") == 3);
            assertEquals(3, rows.getIntValue("count"));
            assertEquals(31.2304, rows.getJSONArray("items").getJSONObject(0).getDoubleValue("lat"), 1e-9);

            // mistake: a token nobody was given
            JSONObject refused = logined(stranger, "bogus");
            assertEquals(-100000, refused.getIntValue("code"));
            assertEquals("未登陆", refused.getString("msg"));
        } finally {
            socket.close();
            stranger.close();
        }
    }

    /** Asks for an SMS code and reads it from the SMS stand-in's log line. */
    private static String smsCode(String tel) throws Exception {
        JSONObject sent = app.call("GET", "/bluescar/app/driver/" + tel + "/verificate", null, null);
        assertEquals("短信发送成功", sent.getString("msg"));
        String line = app.awaitLog("SMS to " + tel + ": ");
        return line.substring(("SMS to " + tel + ": ").length()).substring(0, 4);
    }

    private static JSONObject logined(Socket socket, String token) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        socket.on("driver/logined", args -> answer.complete(String.valueOf(args[0])));
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("driver/login", token));
        socket.connect();
        return JSON.parseObject(answer.get(5, TimeUnit.SECONDS));
    }

    /** Polls an admin call until its data passes (the location writes are asynchronous), for at most 5 s. */
    private static JSONObject await(Supplier<JSONObject> call, Predicate<JSONObject> done) throws Exception {
        long end = System.currentTimeMillis() + 5_000;
        JSONObject data = call.get();
        while (!done.test(data) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            data = call.get();
        }
        return data;
    }

    private static JSONObject call(String method, String path, String body) {
        try {
            return ok(app.call(method, path, admin, body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String login(String tel, String password) {
        return "{\"telephone\":\"" + tel + "\",\"password\":\"" + password + "\"}";
    }
}
