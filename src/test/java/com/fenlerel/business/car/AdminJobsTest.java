/*
 * End-to-end checks of the admin console against the shared running app. Each test creates its own
 * users, departments, vehicle types, cars, drivers, settings, app versions and passengers through
 * the REST API with the admin token. It reads them back through list and detail calls and asserts
 * the refusals. The suffix U keeps each run's names, phones and plates apart from rows left by
 * earlier runs. Helpers build ordered JSON bodies, send them with the admin token unless a test
 * passes another, and unwrap successful responses through ok(). assertFail compares the message of
 * a refused call.
 */
package com.fenlerel.business.car;

import static com.fenlerel.business.car.RunningApp.assertFail;
import static com.fenlerel.business.car.RunningApp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J3–J9 and J17: what an admin does in the console. */
class AdminJobsTest {
    /** Makes names, phones, plates and platforms of this class unique in the shared database. */
    private static final String U = String.format("%06d", System.nanoTime() / 1000 % 1_000_000);
    private static RunningApp app;
    private static String admin;

    @BeforeAll
    static void start() throws Exception {
        app = RunningApp.shared();
        // This admin token goes with every request made through call(), post() and get().
        admin = app.adminToken();
    }

    @Test
    void j3AdminManagesSystemUsers() throws Exception {
        String base = "/bluescar/user", name = "Wang " + U;
        // mistake: a wrong password
        assertFail("密码错误", sysLogin("13800000000", "wrong"));
        // The admin creates both users with the dispatch role, and the second one stays as the
        // target of the refused calls below.
        long id = id(post(base + "/save", json("name", name, "telephone", phone(1), "password", "d123", "role", "dispatch")));
        // Names need not be unique: two users share one, and filtering by name and role counts
        // exactly these two.
        long other = id(post(base + "/save", json("name", name, "telephone", phone(2), "password", "d123", "role", "dispatch")));
        assertEquals(2, post(base + "/lists", json("name", name, "role", "dispatch")).getIntValue("count"));
        assertEquals(phone(1), get(base + "/" + id + "/detail").getString("telephone"));
        ok(call("PUT", base + "/" + id + "/update", json("name", name, "role", "dispatch", "password", "d456")));
        // The login's "aspect" field is the token that later calls send. Logging in with d456
        // proves the update changed the password.
        String wang = ok(sysLogin(phone(1), "d456")).getString("aspect");
        String x = json("name", "x", "telephone", phone(3), "password", "x", "role", "operator");
        // A dispatch-role token is refused creating, updating and deleting users.
        assertFail("权限不足", app.call("POST", base + "/save", wang, x));
        assertFail("权限不足", app.call("PUT", base + "/" + other + "/update", wang, x));
        assertFail("权限不足", app.call("DELETE", base + "/" + other + "/delete", wang, null));
        ok(call("DELETE", base + "/" + id + "/delete", null));
        ok(call("DELETE", base + "/" + other + "/delete", null));
        assertFail("用户不存在", sysLogin(phone(1), "d456"));
    }

    @Test
    void j4Departments() throws Exception {
        String base = "/bluescar/department", sales = "Sales " + U;
        long d = id(post(base + "/save", json("name", sales)));
        long spare = id(post(base + "/save", json("name", "Support " + U)));
        // mistake: the same name again
        assertFail(sales + "已经存在", call("POST", base + "/save", json("name", sales)));
        Map<Long, JSONObject> listed = byId(base + "/lists", "{}");
        assertEquals(sales, listed.get(d).getString("name"));
        // A new department is listed with nstatus 0.
        assertEquals(0, listed.get(spare).getIntValue("nstatus"));
        assertEquals(sales, get(base + "/" + d + "/detail").getString("name"));
        ok(call("PUT", base + "/" + d + "/update", json("name", sales + " East")));
        // The spare department is deleted while d is kept, showing that the update and the delete
        // each touch only their own row.
        ok(call("DELETE", base + "/" + spare + "/delete", null));
        listed = byId(base + "/lists", "{}");
        assertEquals(sales + " East", listed.get(d).getString("name"));
        assertFalse(listed.containsKey(spare));
    }

    @Test
    void j5VehicleTypes() throws Exception {
        String base = "/bluescar/vehicletype";
        long t = type("Business MPV " + U);
        long spare = type("Sedan " + U);
        Map<Long, JSONObject> listed = byId(base + "/lists", "{}");
        assertEquals("Business MPV " + U, listed.get(t).getString("name"));
        assertTrue(listed.containsKey(spare));
        ok(call("PUT", base + "/" + t + "/update", json("name", "MPV " + U)));
        assertEquals("MPV " + U, get(base + "/" + t + "/detail").getString("name"));
        ok(call("DELETE", base + "/" + spare + "/delete", null));
        assertFalse(byId(base + "/lists", "{}").containsKey(spare));
        // mistake: a type that does not exist
        assertFail("entity不存在", call("GET", base + "/999999/detail", null));
    }

    @Test
    void j6Cars() throws Exception {
        String base = "/bluescar/car", plate = "沪A" + U;
        long t = type("Van " + U);
        long c = id(post(base + "/save", car(plate, t, "Van")));
        long spare = id(post(base + "/save", car("沪B" + U, t, "Van")));
        // mistake: the same plate again
        assertFail(plate + "已经存在", call("POST", base + "/save", car(plate, t, "Van")));
        Map<Long, JSONObject> listed = byId(base + "/lists", "{}");
        // List items embed the car's vehicle type under the key "vehicle".
        assertEquals("Van " + U, listed.get(c).getJSONObject("vehicle").getString("name"));
        assertEquals(t, listed.get(spare).getJSONObject("vehicle").getLongValue("id"));
        // Keeping its own plate passes, so the duplicate check skips the car being updated.
        ok(call("PUT", base + "/" + c + "/update", car(plate, t, "Bus")));
        // mistake: another car's plate
        assertFail("沪B" + U + "已经存在", call("PUT", base + "/" + c + "/update", car("沪B" + U, t, "Bus")));
        JSONObject detail = get(base + "/" + c + "/detail");
        assertEquals("Bus", detail.getString("vehicleBrand"));
        assertEquals(t, detail.getJSONObject("vehicle").getLongValue("id"));
        ok(call("DELETE", base + "/" + spare + "/delete", null));
        assertFalse(byId(base + "/lists", "{}").containsKey(spare));
    }

    @Test
    void j7Drivers() throws Exception {
        String base = "/bluescar/driver", name = "Zhang San " + U;
        long c = id(post("/bluescar/car/save", car("沪C" + U, type("Taxi " + U), "Van")));
        // Saved with a throwaway password. The reset below sets the one that appLogin uses.
        long r = id(post(base + "/save", json("name", name, "telephone", phone(11), "password", "tmp", "sex", 1)));
        ok(call("POST", base + "/" + r + "/resetPasswd", json("password", "Drv#2024")));
        // a dispatcher may not reset it
        assertFail("权限不足", app.call("POST", base + "/" + r + "/resetPasswd", dispatcher(13), json("password", "x")));
        // mistake: a refusal without a reason
        assertFail("审核信息错误", call("POST", base + "/" + r + "/audit", json("auditStatus", -1)));
        ok(call("POST", base + "/" + r + "/audit", json("auditStatus", 1)));
        // distribute answers with the driver, whose car carries the assigned plate.
        JSONObject assigned = post(base + "/" + r + "/distribute", json("carId", c));
        assertEquals("沪C" + U, assigned.getJSONObject("car").getString("plateNumber"));
        // TripSetup adds a second driver with the same name. The count of 2 at audit status 1
        // shows that this driver is created already audited.
        TripSetup.driver(app, name, phone(12));
        assertEquals(2, post(base + "/lists", json("name", name, "auditStatus", 1)).getIntValue("count"));
        // Distributing the car links both ways: the car's detail names the driver, and the
        // driver's login returns the car.
        assertEquals(r, get("/bluescar/car/" + c + "/detail").getJSONObject("driver").getLongValue("id"));
        JSONObject login = appLogin(phone(11));
        assertNotNull(login.getString("aspect"));
        assertEquals(c, login.getLongValue("carId"));
    }

    @Test
    void j8SystemSettings() throws Exception {
        String base = "/bluescar/system", ops = "Ops " + U;
        post("/bluescar/user/save", json("name", ops, "telephone", phone(41), "password", "o1", "role", "operator"));
        String operator = ok(sysLogin(phone(41), "o1")).getString("aspect");
        // The settings row with id 1 must already exist.
        assertTrue(byId(base + "/lists", "{}").containsKey(1L));
        String body = json("normalAppoint", 30, "bespokeAppoint", 1, "timeRatio", 0.29, "mileageRatio", 1.15);
        // mistake: a settings row that does not exist
        assertFail("entity不存在", app.call("PUT", base + "/999999/update", operator, body));
        // An operator-role token may update the settings.
        ok(app.call("PUT", base + "/1/update", operator, body));
        JSONObject s = get(base + "/1/detail");
        assertEquals(0.29, s.getDoubleValue("timeRatio"));
        assertEquals(1.15, s.getDoubleValue("mileageRatio"));
        assertEquals(0, s.getIntValue("nstatus"));
        // The saved row names the operator who updated it as createUsername.
        assertEquals(ops, s.getString("createUsername"));
    }

    @Test
    void j9AppVersions() throws Exception {
        String base = "/bluescar/appver", url = "https://dl.example/d-1.2.0.apk";
        // Gives each run a platform between 100 and 1099; for example, U "000042" gives 142. The
        // platform + 1000 used below lands outside this range.
        int platform = 100 + Integer.parseInt(U) % 1000;
        // mistake: no download URL
        assertFail("数据错误", call("POST", base + "/save", version(platform, 120, null)));
        long old = id(post(base + "/save", version(platform, 120, url)));
        long newest = id(post(base + "/save", version(platform, 121, url)));
        // App versions are listed through getlist, not lists.
        Map<Long, JSONObject> listed = byId(base + "/getlist", "{}");
        assertEquals(120, listed.get(old).getIntValue("appversion"));
        assertEquals(121, listed.get(newest).getIntValue("appversion"));
        // getlastApp reports 121, the newer of the two versions saved.
        assertEquals(121, post(base + "/getlastApp/" + platform + "/version", null).getIntValue("appversion"));
        ok(call("POST", base + "/delete", json("id", old)));
        assertFalse(byId(base + "/getlist", "{}").containsKey(old));

        // TripSetup.driver returns the driver's token at index 1.
        String drv = TripSetup.driver(app, "Ver " + U, phone(21))[1];
        JSONObject last = ok(app.call("POST", "/bluescar/app/driver/getApp/" + platform + "/version", drv, null));
        assertEquals(121, last.getIntValue("appversion"));
        // Read as the raw response so that code and msg can be checked directly.
        JSONObject none = app.call("POST", "/bluescar/app/driver/getApp/" + (platform + 1000) + "/version", drv, null);
        assertEquals(0, none.getIntValue("code"));
        assertEquals("无需更新", none.getString("msg"));
    }

    @Test
    void j17PassengersAndAddresses() throws Exception {
        String base = "/bluescar/passenger";
        long d = id(post("/bluescar/department/save", json("name", "Legal " + U)));
        // two WeChat passengers of the department wait for their audit
        for (int n = 31; n <= 32; n++) {
            // Each WeChat sign-in key "j17"+U+n gives a separate passenger, who joins the
            // department through the update.
            ok(app.call("PUT", "/wechatcar/app/passenger/update", WechatSignIn.token(app, "j17" + U + n),
                    json("name", "Chen " + U, "telephone", phone(n), "departmentId", d)));
        }
        // Filtering by audit status 0 and this department leaves only the two new WeChat
        // passengers.
        Map<Long, JSONObject> waiting = byId(base + "/lists", json("auditStatus", 0, "departmentId", d));
        assertEquals(2, waiting.size());
        // Either waiting passenger will do, and the map's iteration order picks one.
        long a = waiting.keySet().iterator().next();
        // one more saved by the console: neither a WeChat nor a DingTalk user, it is listed all the same
        long c = id(post(base + "/save", json("name", "Desk " + U, "telephone", phone(33), "departmentId", d)));
        assertTrue(byId(base + "/lists", json("name", "Desk " + U)).containsKey(c));
        // a dispatcher may not audit
        assertFail("权限不足", app.call("POST", base + "/" + a + "/audit", dispatcher(14), json("auditStatus", 1)));
        ok(call("POST", base + "/" + a + "/audit", json("auditStatus", 1)));
        // A refusal with a reason is accepted; the reason is sent in the field "reson", spelled
        // that way.
        ok(call("POST", base + "/" + c + "/audit", json("auditStatus", -1, "reson", "unknown")));
        // mistake: auditing a passenger twice (the text is the code's own)
        assertFail("司机已经审核", call("POST", base + "/" + a + "/audit", json("auditStatus", 1)));
        JSONObject detail = get(base + "/" + a + "/detail");
        assertEquals(1, detail.getIntValue("auditStatus"));
        assertEquals("Legal " + U, detail.getJSONObject("department").getString("name"));
        assertEquals(-1, get(base + "/" + c + "/detail").getIntValue("auditStatus"));

        String addr = base + "/address";
        long office = id(post(addr + "/save", address(a, "Office", "88 Huaihai Rd")));
        long home = id(post(addr + "/save", address(a, "Home", "1 Century Ave")));
        Map<Long, JSONObject> mine = byId(addr + "/lists", json("passengerId", a));
        assertEquals(2, mine.size());
        assertEquals("88 Huaihai Rd", mine.get(office).getString("address"));
        // The 1e-5 tolerance allows for the coordinates passing through storage as floating point.
        assertEquals(31.22, mine.get(office).getDoubleValue("lat"), 1e-5);
        assertEquals(121.46, mine.get(office).getDoubleValue("lng"), 1e-5);
        ok(call("PUT", addr + "/" + office + "/update", address(a, "Office", "99 Nanjing Rd")));
        assertEquals("99 Nanjing Rd", get(addr + "/" + office + "/detail").getString("address"));
        ok(call("DELETE", addr + "/" + home + "/delete", null));
        // Only the office address remains after home is deleted.
        assertEquals(1, byId(addr + "/lists", json("passengerId", a)).size());
    }

    private static long type(String name) throws Exception {
        return id(post("/bluescar/vehicletype/save", json("name", name)));
    }

    private static String car(String plate, long type, String brand) {
        return json("plateNumber", plate, "vehicleType", type, "vehicleBrand", brand, "nstatus", 0);
    }

    private static String address(long passenger, String name, String address) {
        // Every address is saved at the same coordinates, and the list check expects them.
        return json("name", name, "passengerId", passenger, "address", address, "lat", 31.22, "lng", 121.46);
    }

    /** A version of the driver app; a null url is left out. */
    private static String version(int platform, int appversion, String url) {
        // The version string ends in appversion % 10: 120 gives "1.2.0" and 121 gives "1.2.1".
        return json("name", "Driver App", "version", "1.2." + appversion % 10, "downloadUrl", url, "platform", platform, "appversion", appversion);
    }

    private static JSONObject sysLogin(String tel, String password) throws Exception {
        // Sent with no token, as a login.
        return app.call("POST", "/bluescar/user/login", null, login(tel, password));
    }

    /** A new dispatcher's token: a console user who may dispatch trips but not administer. */
    private static String dispatcher(int n) throws Exception {
        post("/bluescar/user/save", json("name", "Disp " + U, "telephone", phone(n), "password", "d1", "role", "dispatch"));
        // Each call saves a new dispatch-role user through the admin and returns that user's
        // token, so each n must be a phone number not yet used in this class.
        return ok(sysLogin(phone(n), "d1")).getString("aspect");
    }

    private static JSONObject appLogin(String tel) throws Exception {
        // Every driver login in this class uses the password that the reset sets.
        return ok(app.call("POST", "/bluescar/app/driver/login", null, login(tel, "Drv#2024")));
    }

    private static String phone(int n) {
        // Builds 11 digits: "135", then the six digits of U (microseconds mod one million,
        // zero-padded), then n padded to two. For example, phone(1) with U "000042" is
        // "13500004201". n must stay below 100.
        return "135" + U + String.format("%02d", n);
    }

    private static String login(String tel, String password) {
        return json("telephone", tel, "password", password);
    }

    /** A JSON body from name, value pairs. */
    private static String json(Object... pairs) {
        // JSONObject(true) keeps keys in insertion order. Arguments come in name, value pairs, so
        // an odd count throws ArrayIndexOutOfBoundsException.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o.toJSONString();
    }

    private static JSONObject call(String method, String path, String body) throws Exception {
        // Every request through this helper carries the admin token.
        return app.call(method, path, admin, body);
    }

    private static JSONObject post(String path, String body) throws Exception {
        return ok(call("POST", path, body));
    }

    private static JSONObject get(String path) throws Exception {
        return ok(call("GET", path, null));
    }

    /** The items of a list call (first 1000), by id. */
    private static Map<Long, JSONObject> byId(String path, String body) throws Exception {
        // Only the first page of up to 1000 items is read, and toMap throws IllegalStateException
        // if an id appears twice.
        return post(path + "?pageNum=1&limit=1000", body).getJSONArray("items").stream().map(o -> (JSONObject) o)
                .collect(Collectors.toMap(o -> o.getLong("id"), o -> o));
    }

    private static long id(JSONObject data) {
        // getLongValue gives 0 when the response has no id.
        return data.getLongValue("id");
    }
}
