/*
 * Runs end-to-end trip flows against the shared running application over HTTP and socket.io.
 * Passengers book through the PAS paths, drivers act through the DRV paths, and the console acts
 * with the admin token. Each test first builds its own TripSetup and passenger, so its trips, car
 * and driver are its own. drv and con wrap app.call and assert success through ok. Channel opens a
 * logged-in driver socket whose pushes await filters by trip id, and poll retries reads that the
 * application fills in later.
 */
package com.fenlerel.business.car;

import static com.fenlerel.business.car.RunningApp.assertFail;
import static com.fenlerel.business.car.RunningApp.ok;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J18–J24 and J2: WeChat passengers book trips, drivers run them on the app and socket.io, the console handles them. */
class TripJobsTest {
    /**
     * Trip ids or action names are appended directly, so DRV + id + "/grab" gives a path ending in
     * driver/<id>/grab.
     */
    private static final String DRV = "/bluescar/app/travel/driver/", PAS = "/wechatcar/app/travel/passenger/";
    /**
     * Set once in start, before any test runs; every helper reads it.
     */
    private static RunningApp app;
    /**
     * Used by con, trip and statistics, and by the raw app.call checks that expect a refusal
     * rather than success.
     */
    private static String admin;

    @BeforeAll
    static void start() throws Exception {
        app = RunningApp.shared();
        admin = app.adminToken();
    }

    @Test
    void j18BookGrabRunRate() throws Exception {
        TripSetup s = TripSetup.create(app, "J18");
        String p = passenger("j18code", "13700001801", s);
        // two drivers grab one trip at the same moment: one of them gets it
        String rival = TripSetup.driver(app, "Rival J18", "13911801801")[1];
        // Two threads put both grab calls in flight together, and invokeAll returns only when both
        // have finished, so the loop below reads completed futures.
        ExecutorService two = Executors.newFixedThreadPool(2);
        // Each round submits a fresh trip and ends with the passenger's cancel, so every race is
        // on a new trip.
        for (int i = 0; i < 3; i++) {
            long t = submit(s, p);
            List<Future<JSONObject>> grabs = two.invokeAll(List.of(() -> app.call("GET", DRV + t + "/grab", s.driverToken, null),
                    () -> app.call("GET", DRV + t + "/grab", rival, null)));
            int won = 0;
            for (Future<JSONObject> g : grabs) {
                // A grab counts as won when its code is 0; get() also rethrows any exception
                // thrown inside the call.
                won += g.get().getIntValue("code") == 0 ? 1 : 0;
            }
            assertEquals(1, won);
            ok(app.call("GET", PAS + "cancle", p, null));
        }
        two.shutdown();
        // Opened before the next submit, so the booking's push is already queued when await looks
        // for it.
        try (Channel ch = new Channel(s.driverToken)) {
            // After the cancelled rounds, the setup's car must still count as the single working
            // car of its type.
            JSONArray types = ok(app.call("GET", "/wechatcar/app/vehicletype/types?useCarTime=" + System.currentTimeMillis(), p, null))
                    .getJSONArray("items");
            assertTrue(types.toJavaList(JSONObject.class).stream()
                    .anyMatch(t -> t.getLongValue("id") == s.typeId && t.getIntValue("workingCarCount") == 1), types.toJSONString());
            // mistake: nobody on board
            assertFail("数据参数错误", app.call("POST", PAS + "submit", p, order(s, 0)));
            // customerCount 2 here. Across this test nstatus goes 0 on submit, 2 after grab, 3
            // after distance and 4 after complete.
            JSONObject x = ok(app.call("POST", PAS + "submit", p, order(s, 2)));
            long id = x.getLongValue("id");
            assertEquals(0, x.getIntValue("nstatus"));
            // fetchType 0 is the push sent on booking; j19 waits instead for fetchType 1, which
            // follows a console distribute.
            assertEquals(0, ch.await(ch.travel, id, 5).getIntValue("fetchType"));
            JSONObject grabbed = drv(s, id + "/grab");
            assertEquals(2, grabbed.getIntValue("nstatus"));
            assertEquals(s.plate, grabbed.getString("plateNumber"));
            drv(s, id + "/bespoke");
            assertEquals(id, drv(s, "current").getJSONObject("travel").getLongValue("id"));
            assertEquals(3, drv(s, "distance").getIntValue("nstatus"));
            ch.drive(id);
            assertEquals(4, drv(s, "complete").getJSONObject("travel").getIntValue("nstatus"));
            // After complete, the driver holds no car (carId -1), which is why run() distributes
            // the car again.
            assertEquals(-1, drv(s, "current").getLongValue("carId"));
            assertEquals(1, count(statistics(s)));
            // filled in afterwards from the three points: two legs of about 1.46 km
            long distance = poll(() -> trip(id), t -> t.getLongValue("distance") > 0).getLongValue("distance");
            assertTrue(distance > 2800 && distance < 3000, "" + distance);
            ok(app.call("POST", PAS + id + "/comment", p, "{\"score\":4.5,\"comment\":\"准时\"}"));
            assertEquals(4.75, con("GET", "/bluescar/driver/" + s.driverId + "/detail", null).getDoubleValue("score"), 1e-9);
            // The trip just completed must come first in the passenger's history.
            assertEquals(id, ok(app.call("GET", PAS + "history", p, null)).getJSONArray("itmes").getJSONObject(0).getLongValue("id"));
        }
    }

    @Test
    void j19DispatcherAssigns() throws Exception {
        TripSetup s = TripSetup.create(app, "J19");
        String p = passenger("j19code", "13700001901", s);
        try (Channel ch = new Channel(s.driverToken)) {
            long id = submit(s, p);
            // An empty filter must list this trip first, since it is the newest one.
            assertEquals(id, con("POST", "/bluescar/travel/lists", "{}").getJSONArray("items").getJSONObject(0).getLongValue("id"));
            // mistake: no driver named
            assertFail("数据参数错误", app.call("POST", "/bluescar/travel/" + id + "/distribute", admin, "{}"));
            // distribute moves the trip to nstatus 1 and attaches the named driver's car, hence
            // the plate check.
            JSONObject sent = con("POST", "/bluescar/travel/" + id + "/distribute", "{\"driverId\":" + s.driverId + "}");
            assertEquals(1, sent.getIntValue("nstatus"));
            assertEquals(s.plate, sent.getString("plateNumber"));
            // Each await waits up to 5 s and throws when nothing comes. A stray push that never
            // turns into fetchType 1 therefore fails the test instead of looping forever.
            while (ch.await(ch.travel, id, 5).getIntValue("fetchType") != 1) {
                // passes over the grab push of the booking
            }
            // awaitLog blocks until the application logs this SMS line to the telephone returned
            // by distribute.
            app.awaitLog("SMS to " + sent.getString("driverTelephone") + ": 乘客P j19code叫车");
            assertEquals(id, drv(s, "getTravels").getJSONArray("items").getJSONObject(0).getLongValue("id"));
            // With 1 as the middle segment, notReceive answers OK but leaves nstatus at 1, as the
            // next line shows; receive then moves it to 2.
            assertEquals("OK", app.call("GET", DRV + id + "/1/notReceive", s.driverToken, null).getString("msg"));
            assertEquals(1, trip(id).getIntValue("nstatus"));
            assertEquals(2, drv(s, id + "/receive").getIntValue("nstatus"));
            drv(s, id + "/bespoke");
            drv(s, "distance");
            assertEquals(4, drv(s, "complete").getJSONObject("travel").getIntValue("nstatus"));
        }
    }

    @Test
    void j20Cancel() throws Exception {
        TripSetup s = TripSetup.create(app, "J20");
        String p = passenger("j20code", "13700002001", s);
        try (Channel ch = new Channel(s.driverToken)) {
            // mistake: nothing to cancel yet
            assertFail("客户未开始行程", app.call("GET", PAS + "cancle", p, null));
            long x1 = held(s, p);
            ok(app.call("GET", PAS + "cancle", p, null));
            // passenger() names every passenger "P " + code, so this checks the push came from
            // this passenger's trip.
            assertEquals("P j20code", ch.await(ch.cancel, x1, 5).getString("passengerName"));
            assertCancelled(s, p, x1);
            // A passenger cancel leaves the car with the driver; the console cancel below takes it
            // away.
            assertEquals(s.carId, drv(s, "current").getLongValue("carId"));
            // by the console: the driver loses the car too
            long x2 = held(s, p);
            con("POST", "/bluescar/travel/cancel", "{\"id\":" + x2 + "}");
            ch.await(ch.cancel, x2, 5);
            assertCancelled(s, p, x2);
            assertEquals(-1, drv(s, "current").getLongValue("carId"));
            // by the driver: the trip stays, cancelled, and counts in the statistics
            con("POST", "/bluescar/driver/" + s.driverId + "/distribute", "{\"carId\":" + s.carId + "}");
            long x3 = held(s, p);
            // mistake: another driver cancels it
            assertFail("行程不存在", app.call("GET", DRV + "cancel/" + x3, TripSetup.driver(app, "Other J20", "13912002001")[1], null));
            assertEquals(-1, drv(s, "cancel/" + x3).getJSONObject("travel").getIntValue("nstatus"));
            // Unlike the two cancels above, the console detail still finds a driver-cancelled
            // trip, now at nstatus -1.
            assertEquals(-1, trip(x3).getIntValue("nstatus"));
            assertEquals(-1, drv(s, "current").getLongValue("travelId"));
            assertNull(ok(app.call("GET", PAS + "current", p, null)).get("travel"));
            // The single counted trip is the driver-cancelled x3.
            assertEquals(1, count(statistics(s)));
        }
    }

    @Test
    void j21DriverTripsAndCarChange() throws Exception {
        TripSetup s = TripSetup.create(app, "J21");
        // A second car of the same type, free for the later car change.
        long c2 = con("POST", "/bluescar/car/save", "{\"plateNumber\":\"沪TJ21B\",\"vehicleType\":" + s.typeId
                + ",\"vehicleBrand\":\"Van\"}").getLongValue("id");
        String p = passenger("j21code", "13700002101", s);
        long x1 = submit(s, p);
        drv(s, x1 + "/grab");
        // x1 is cancelled by the driver, so it stays listed at nstatus -1 and counts in the
        // history below.
        drv(s, "cancel/" + x1);
        long x2 = submit(s, p);
        drv(s, x2 + "/grab");
        assertEquals(x2, drv(s, "getTravels").getJSONArray("items").getJSONObject(0).getLongValue("id"));
        drv(s, x2 + "/bespoke");
        // getTravels lists a grabbed trip only until bespoke makes it current.
        assertEquals(0, drv(s, "getTravels").getIntValue("count"));
        assertEquals(x2, drv(s, "current").getJSONObject("travel").getLongValue("id"));
        // Two entries: the cancelled x1 and the running x2.
        assertEquals(2, drv(s, "history?pageNum=1&limit=10").getJSONArray("itmes").size());
        assertEquals(0, drv(s, "bespoke/history").getJSONArray("itmes").size());
        assertEquals(-1, drv(s, "getTravel/" + x1).getIntValue("nstatus"));
        // mistake: trip id 0
        assertFail("参数错误", app.call("GET", DRV + "getTravel/0", s.driverToken, null));
        // the running trip's car is taken; C2 is free
        JSONArray cars = ok(app.call("POST", "/bluescar/app/driver/car/getCanUseCarList", s.driverToken,
                "{\"vehicletype\":" + s.typeId + "}")).getJSONArray("items");
        // The setup's car is on x2, so only C2 is offered.
        assertEquals(1, cars.size(), cars.toJSONString());
        assertEquals(c2, cars.getJSONObject(0).getLongValue("id"));
        // After setcar, both the running trip and the driver's current car follow C2.
        ok(app.call("GET", DRV + c2 + "/setcar", s.driverToken, null));
        assertEquals("沪TJ21B", drv(s, "getTravel/" + x2).getString("plateNumber"));
        assertEquals(c2, drv(s, "current").getLongValue("carId"));
    }

    @Test
    void j22ConsoleTripsAndRoute() throws Exception {
        TripSetup s = TripSetup.create(app, "J22");
        String p = passenger("j22code", "13700002201", s);
        // Splicing works because order() has exactly one "{": replacing it with this prefix makes
        // bespokeTime, one hour ahead, the first field.
        String later = "{\"bespokeTime\":" + (System.currentTimeMillis() + 3_600_000) + ",";
        long booked = ok(app.call("POST", PAS + "submit", p, order(s, 1).replace("{", later))).getLongValue("id");
        drv(s, booked + "/grab");
        drv(s, "cancel/" + booked);
        // The booked trip was cancelled by the driver above, so the driver is free to hold this
        // second one.
        long id = held(s, p);
        drv(s, "distance");
        try (Channel ch = new Channel(s.driverToken)) {
            // The channel is needed only to send positions; it closes once they are stored.
            ch.drive(id);
        }
        String mine = "{\"driverId\":" + s.driverId;
        // count 2: the running trip first, the cancelled booked trip second.
        JSONObject all = con("POST", "/bluescar/travel/lists?pageNum=1&limit=20", mine + "}");
        assertEquals(2, all.getIntValue("count"));
        assertEquals(id, all.getJSONArray("items").getJSONObject(0).getLongValue("id"));
        assertEquals(booked, all.getJSONArray("items").getJSONObject(1).getLongValue("id"));
        // The isAppoint and isBespoke filters keep only the trip booked with a bespokeTime.
        JSONObject bespoke = con("POST", "/bluescar/travel/lists?pageNum=1&limit=20", mine + ",\"isAppoint\":1,\"isBespoke\":1}");
        assertEquals(1, bespoke.getIntValue("count"));
        JSONArray appointed = bespoke.getJSONArray("items");
        assertEquals(1, appointed.size());
        assertEquals(booked, appointed.getJSONObject(0).getLongValue("id"));
        // Still nstatus 3, because this trip was never completed.
        assertEquals(3, trip(id).getIntValue("nstatus"));
        JSONArray route = con("GET", "/bluescar/travel/" + id + "/route", null).getJSONArray("items");
        assertEquals(3, route.size());
        // The third position is 31.2304 - 2 × 0.01 = 31.2104.
        assertEquals(31.2104, route.getJSONObject(2).getDoubleValue("lat"), 1e-5);
        // Checked on the raw answer without ok, so count and data are read from its top level.
        JSONObject path = app.call("POST", "/bluescar/travel/getTravelPath?pageNum=0&limit=100", admin, "{\"id\":" + id + "}");
        assertEquals(3, path.getIntValue("count"));
        assertEquals(3, path.getJSONArray("data").size());
        // mistake: no trip id
        JSONObject none = app.call("POST", "/bluescar/travel/getTravelPath", admin, "{}");
        assertEquals(-1, none.getIntValue("code"));
        assertEquals("参数不对", none.getString("msg"));
    }

    @Test
    void j23CsvExport() throws Exception {
        TripSetup s = TripSetup.create(app, "J23");
        String p = passenger("j23code", "13700002301", s);
        run(s, p);
        run(s, p);
        long now = System.currentTimeMillis();
        // The window runs from a day before now to a day after, covering both trips.
        String window = "{\"startTime\":" + (now - 86_400_000) + ",\"endTime\":" + (now + 86_400_000) + "}";
        // the token is base64: the console's download link has it URL-encoded
        HttpResponse<byte[]> r = app.send("POST", "/bluescar/travel/download?Authorization=" + URLEncoder.encode(admin, UTF_8), null, window);
        assertEquals(200, r.statusCode());
        assertEquals("application/octet-stream", r.headers().firstValue("Content-Type").orElseThrow());
        // The file is GB2312-encoded, with rows separated by CRLF.
        String[] lines = new String(r.body(), Charset.forName("GB2312")).split("\r\n");
        assertEquals("司机姓名,司机电话,汽车类型,车牌号,乘客姓名,乘客电话,乘客部门,距离（米）,评分,开始时间,结束时间", lines[0]);
        // The prefix stops at the department, because distance, score and times follow. The
        // telephone is read back from the console, since TripSetup derives it from a hash of the
        // tag.
        String row = "Driver J23," + con("GET", "/bluescar/driver/" + s.driverId + "/detail", null).getString("telephone")
                + ",Type J23," + s.plate + ",P j23code,13700002301,Dept J23,";
        assertEquals(2, Arrays.stream(lines).filter(l -> l.startsWith(row)).count(), String.join("\n", lines));
        // mistake: the token in the header instead of the query
        JSONObject refused = JSON.parseObject(new String(app.send("POST", "/bluescar/travel/download", admin, window).body(), UTF_8));
        assertEquals(-1, refused.getIntValue("code"));
        assertEquals("请求参数错误", refused.getString("msg"));
    }

    @Test
    void j24DriverStatistics() throws Exception {
        TripSetup s = TripSetup.create(app, "J24");
        String p = passenger("j24code", "13700002401", s);
        run(s, p);
        run(s, p);
        for (String type : new String[] {"day", "week", "month"}) {
            JSONObject report = con("POST", "/bluescar/driver/statistics/report", "{\"driverId\":" + s.driverId + ",\"type\":\"" + type + "\"}");
            assertEquals(s.driverId, report.getJSONObject("driver").getLongValue("id"));
            // Both runs fall inside every period, so each report's points sum to 2.
            assertEquals(2, count(report.getJSONObject("nowrow").getJSONArray("ordinate")), type);
        }
        JSONArray rows = statistics(s);
        assertEquals(2, count(rows));
        // Any row of this driver serves, since the detail lookup only checks driverId.
        long row = rows.getJSONObject(0).getLongValue("id");
        assertEquals(s.driverId, con("GET", "/bluescar/driver/statistics/" + row + "/detail", null).getLongValue("driverId"));
        // mistake: no driver
        assertFail("司机错误", app.call("POST", "/bluescar/driver/statistics/report", admin, "{\"type\":\"day\"}"));
    }

    /** The minute's check re-pushes a trip waiting over 1 min and, after 5 min, texts the console users. Waits up to 75 s. */
    @Test
    void j2RemindersForUnassignedTrips() throws Exception {
        // The second setup's driver receives the same booking push and declines it.
        TripSetup s = TripSetup.create(app, "J2A"), other = TripSetup.create(app, "J2B");
        String p = passenger("j2code", "13700000201", s);
        try (Channel ch = new Channel(s.driverToken); Channel declines = new Channel(other.driverToken)) {
            long id = submit(s, p);
            // Both awaits consume the booking's first push, so later reads see only new pushes.
            ch.await(ch.travel, id, 5);
            declines.await(declines.travel, id, 5);
            assertEquals("OK", app.call("GET", DRV + id + "/0/notReceive", other.driverToken, null).getString("msg"));
            // Backdated six minutes, past both the 1-minute and 5-minute thresholds, so one check
            // fires both the re-push and the SMS.
            RunningApp.sql("update t_travel set create_time=? where id=?", System.currentTimeMillis() - 6 * 60_000, id);
            // A 75 s wait covers a check that runs once a minute.
            assertEquals(0, ch.await(ch.travel, id, 75).getIntValue("fetchType"));
            assertTrue(app.awaitLog("SMS to 13800000000: 有行程超过")
                    .matches("(?s)SMS to 13800000000: 有行程超过[67]分钟未分配司机，请登陆系统分配。.*"));
            // A short grace period for any late push to the declining driver, who must get no
            // re-push of this trip.
            Thread.sleep(500);
            assertTrue(declines.travel.stream().noneMatch(m -> m.getLongValue("travelId") == id));
            // Cancels the trip so it no longer waits for a driver.
            ok(app.call("GET", PAS + "cancle", p, null));
        }
    }

    private static long submit(TripSetup s, String p) throws Exception {
        // One customer; answers the new trip's id.
        return ok(app.call("POST", PAS + "submit", p, order(s, 1))).getLongValue("id");
    }

    /** A new trip, grabbed by the driver and made his current one. */
    private static long held(TripSetup s, String p) throws Exception {
        long id = submit(s, p);
        drv(s, id + "/grab");
        drv(s, id + "/bespoke");
        return id;
    }

    /** A trip from booking to completion; then the car goes back to the driver, as complete takes it. */
    private static void run(TripSetup s, String p) throws Exception {
        held(s, p);
        drv(s, "distance");
        drv(s, "complete");
        // complete leaves the driver without a car, so it is distributed again for the next trip.
        con("POST", "/bluescar/driver/" + s.driverId + "/distribute", "{\"carId\":" + s.carId + "}");
    }

    private static void assertCancelled(TripSetup s, String p, long id) throws Exception {
        // After a passenger or console cancel, the console detail no longer finds the trip.
        assertEquals("entity不存在", app.call("GET", "/bluescar/travel/" + id + "/detail", admin, null).getString("msg"));
        assertEquals(-1, drv(s, "current").getLongValue("travelId"));
        assertNull(ok(app.call("GET", PAS + "current", p, null)).get("travel"));
    }

    /** A WeChat passenger of the setup's department, audited by the console; answers the weixin_key. */
    private static String passenger(String code, String tel, TripSetup s) throws Exception {
        String token = WechatSignIn.token(app, code);
        ok(app.call("PUT", "/wechatcar/app/passenger/update", token,
                "{\"name\":\"P " + code + "\",\"telephone\":\"" + tel + "\",\"departmentId\":" + s.departmentId + "}"));
        long id = ok(app.call("GET", "/wechatcar/app/passenger/info", token, null)).getLongValue("id");
        con("POST", "/bluescar/passenger/" + id + "/audit", "{\"auditStatus\":1}");
        return token;
    }

    private static String order(TripSetup s, int customers) {
        // The start coordinates equal Channel.drive's first position; estimatedEndtime is two
        // hours from now.
        return "{\"vehicleType\":" + s.typeId + ",\"startAddress\":\"1 Main St\",\"startLat\":31.2304,\"startLng\":121.4737,"
                + "\"endAddress\":\"Airport T2\",\"endLat\":31.1979,\"endLng\":121.3363,\"customerCount\":" + customers
                + ",\"estimatedEndtime\":" + (System.currentTimeMillis() + 7_200_000) + "}";
    }

    private static JSONObject trip(long id) throws Exception {
        return con("GET", "/bluescar/travel/" + id + "/detail", null);
    }

    private static JSONArray statistics(TripSetup s) throws Exception {
        // Read without ok; the rows are taken from data.
        return app.call("POST", "/bluescar/driver/statistics/lists", admin, "{\"driverId\":" + s.driverId + "}").getJSONArray("data");
    }

    /** Trips counted in statistics rows or report points. */
    private static int count(JSONArray rows) {
        // Sums travelCount over the entries; an empty array gives 0.
        return rows.toJavaList(JSONObject.class).stream().mapToInt(o -> o.getIntValue("travelCount")).sum();
    }

    private static JSONObject drv(TripSetup s, String path) throws Exception {
        return ok(app.call("GET", DRV + path, s.driverToken, null));
    }

    private static JSONObject con(String method, String path, String body) throws Exception {
        return ok(app.call(method, path, admin, body));
    }

    /** Polls until the answer passes (asynchronous writes), for at most 5 s. */
    private static JSONObject poll(Callable<JSONObject> call, Predicate<JSONObject> done) throws Exception {
        // Sleeps 100 ms between tries, so about 50 tries fit in the 5 s.
        long end = System.currentTimeMillis() + 5_000;
        JSONObject data;
        while (!done.test(data = call.call()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // Returns the last answer even when it never passed, so the caller's assert shows what was
        // read.
        return data;
    }

    /** A driver's socket.io channel, logged in; trip and cancel pushes are queued. */
    private static final class Channel implements AutoCloseable {
        /**
         * Built at field initialisation; it connects only when the constructor calls connect.
         */
        final Socket socket = IO.socket("http://127.0.0.1:" + app.socketPort);
        final BlockingQueue<JSONObject> travel = new LinkedBlockingQueue<>(), cancel = new LinkedBlockingQueue<>();
        final String token;

        Channel(String token) throws Exception {
            this.token = token;
            CompletableFuture<String> logined = new CompletableFuture<>();
            // Every handler is registered before connect, so neither the login reply nor an early
            // push can be missed.
            socket.on("driver/logined", a -> logined.complete(String.valueOf(a[0])));
            socket.on("sc_travel_msg", a -> travel.add(JSON.parseObject(String.valueOf(a[0]))));
            socket.on("sc_travel_cancel_msg", a -> cancel.add(JSON.parseObject(String.valueOf(a[0]))));
            // Login is sent on each connect event, not just once.
            socket.on(Socket.EVENT_CONNECT, a -> socket.emit("driver/login", token));
            socket.connect();
            // Waits at most 5 s for the login reply, whose code must be 0.
            assertEquals(0, JSON.parseObject(logined.get(5, SECONDS)).getIntValue("code"));
        }

        /** The next push about the trip, within the seconds. */
        JSONObject await(BlockingQueue<JSONObject> queue, long travelId, int seconds) throws Exception {
            long end = System.currentTimeMillis() + seconds * 1000L;
            JSONObject m;
            // Once the deadline passes, the remaining time is zero or negative and poll returns
            // null at once. Pushes for other trips are discarded along the way.
            while ((m = queue.poll(end - System.currentTimeMillis(), MILLISECONDS)) != null) {
                if (m.getLongValue("travelId") == travelId) {
                    return m;
                }
            }
            throw new AssertionError("no push for trip " + travelId);
        }

        /** Three positions on the way, once the program has stored them under the trip. */
        void drive(long travelId) throws Exception {
            for (int i = 0; i < 3; i++) {
                // i = 0, 1, 2 steps both coordinates down by 0.01°, starting at order()'s start
                // point.
                socket.emit("location", token, "{\"lat\":" + (31.2304 - 0.01 * i) + ",\"lng\":" + (121.4737 - 0.01 * i) + "}");
            }
            // Succeeds only once all three positions are stored under this trip.
            assertEquals(3, poll(() -> con("POST", "/bluescar/driverLocation/lists", "{\"travelId\":" + travelId + "}"),
                    v -> v.getIntValue("count") == 3).getIntValue("count"));
        }

        @Override
        public void close() {
            socket.close();
        }
    }
}
