package com.fenlerel.business.car;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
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
        admin = app.adminToken();
    }

    @Test
    void j3AdminManagesSystemUsers() throws Exception {
        String base = "/bluescar/user", name = "Wang " + U;
        // mistake: a wrong password
        assertFail("密码错误", app.call("POST", base + "/login", null, login("13800000000", "wrong")));
        long id = id(post(base + "/save", "{\"name\":\"" + name + "\",\"telephone\":\"" + phone(1) + "\",\"password\":\"d123\",\"role\":\"dispatch\"}"));
        long other = id(post(base + "/save", "{\"name\":\"" + name + "\",\"telephone\":\"" + phone(2) + "\",\"password\":\"d123\",\"role\":\"dispatch\"}"));
        assertEquals(2, post(base + "/lists", "{\"name\":\"" + name + "\",\"role\":\"dispatch\"}").getIntValue("count"));
        assertEquals(phone(1), get(base + "/" + id + "/detail").getString("telephone"));
        ok(app.call("PUT", base + "/" + id + "/update", admin, "{\"name\":\"" + name + "\",\"role\":\"dispatch\",\"password\":\"d456\"}"));
        String wang = ok(app.call("POST", base + "/login", null, login(phone(1), "d456"))).getString("aspect");
        assertFail("权限不足", app.call("POST", base + "/save", wang, "{\"name\":\"x\",\"telephone\":\"" + phone(3) + "\",\"password\":\"x\",\"role\":\"operator\"}"));
        assertFail("权限不足", app.call("PUT", base + "/" + other + "/update", wang, "{\"name\":\"x\",\"role\":\"superAdmin\"}"));
        assertFail("权限不足", app.call("DELETE", base + "/" + other + "/delete", wang, null));
        ok(app.call("DELETE", base + "/" + id + "/delete", admin, null));
        assertFail("用户不存在", app.call("POST", base + "/login", null, login(phone(1), "d456")));
    }

    @Test
    void j4Departments() throws Exception {
        String base = "/bluescar/department", sales = "Sales " + U;
        long d = id(post(base + "/save", "{\"name\":\"" + sales + "\"}"));
        long spare = id(post(base + "/save", "{\"name\":\"Support " + U + "\"}"));
        // mistake: the same name again
        JSONObject twice = app.call("POST", base + "/save", admin, "{\"name\":\"" + sales + "\"}");
        assertEquals(-1, twice.getIntValue("code"));
        assertEquals(sales + "已经存在", twice.getString("msg"));
        Map<Long, JSONObject> listed = byId(base + "/lists", "{}");
        assertEquals(sales, listed.get(d).getString("name"));
        assertEquals(0, listed.get(spare).getIntValue("nstatus"));
        assertEquals(sales, get(base + "/" + d + "/detail").getString("name"));
        ok(app.call("PUT", base + "/" + d + "/update", admin, "{\"name\":\"" + sales + " East\"}"));
        ok(app.call("DELETE", base + "/" + spare + "/delete", admin, null));
        listed = byId(base + "/lists", "{}");
        assertEquals(sales + " East", listed.get(d).getString("name"));
        assertEquals(0, listed.get(d).getIntValue("nstatus"));
        assertFalse(listed.containsKey(spare));
    }

    @Test
    void j5VehicleTypes() throws Exception {
        String base = "/bluescar/vehicletype";
        long t = id(post(base + "/save", "{\"name\":\"Business MPV " + U + "\"}"));
        long spare = id(post(base + "/save", "{\"name\":\"Sedan " + U + "\"}"));
        Map<Long, JSONObject> listed = byId(base + "/lists", "{}");
        assertEquals("Business MPV " + U, listed.get(t).getString("name"));
        assertEquals("Sedan " + U, listed.get(spare).getString("name"));
        ok(app.call("PUT", base + "/" + t + "/update", admin, "{\"name\":\"MPV " + U + "\"}"));
        assertEquals("MPV " + U, get(base + "/" + t + "/detail").getString("name"));
        ok(app.call("DELETE", base + "/" + spare + "/delete", admin, null));
        assertFalse(byId(base + "/lists", "{}").containsKey(spare));
        // mistake: a type that does not exist
        assertFail("entity不存在", app.call("GET", base + "/999999/detail", admin, null));
    }

    @Test
    void j6Cars() throws Exception {
        String base = "/bluescar/car", plate = "沪A" + U;
        long t = type("Van " + U);
        long c = id(post(base + "/save", car(plate, t) + ",\"desc1\":\"7 seats\"}"));
        long spare = id(post(base + "/save", car("沪B" + U, t) + "}"));
        // mistake: the same plate again
        JSONObject twice = app.call("POST", base + "/save", admin, car(plate, t) + "}");
        assertEquals(-1, twice.getIntValue("code"));
        assertEquals(plate + "已经存在", twice.getString("msg"));
        Map<Long, JSONObject> listed = byId(base + "/lists", "{}");
        assertEquals("Van " + U, listed.get(c).getJSONObject("vehicle").getString("name"));
        assertEquals(t, listed.get(spare).getJSONObject("vehicle").getLongValue("id"));
        JSONObject detail = get(base + "/" + c + "/detail");
        assertEquals("7 seats", detail.getString("desc1"));
        assertEquals(t, detail.getJSONObject("vehicle").getLongValue("id"));
        ok(app.call("PUT", base + "/" + c + "/update", admin, car(plate, t) + ",\"vehicleBrand\":\"Bus\",\"nstatus\":0}"));
        assertEquals("Bus", get(base + "/" + c + "/detail").getString("vehicleBrand"));
        ok(app.call("DELETE", base + "/" + spare + "/delete", admin, null));
        assertFalse(byId(base + "/lists", "{}").containsKey(spare));
    }

    @Test
    void j7Drivers() throws Exception {
        String base = "/bluescar/driver", name = "Zhang San " + U;
        long t = type("Taxi " + U);
        long c = id(post("/bluescar/car/save", car("沪C" + U, t) + "}"));
        long r = id(post(base + "/save", "{\"name\":\"" + name + "\",\"telephone\":\"" + phone(11) + "\",\"password\":\"tmp\",\"sex\":1}"));
        long other = id(post(base + "/save", "{\"name\":\"" + name + "\",\"telephone\":\"" + phone(12) + "\",\"password\":\"tmp\",\"sex\":0}"));
        ok(app.call("POST", base + "/" + r + "/resetPasswd", admin, "{\"password\":\"Drv#2024\"}"));
        // mistake: a refusal without a reason
        assertFail("审核信息错误", app.call("POST", base + "/" + r + "/audit", admin, "{\"auditStatus\":-1}"));
        ok(app.call("POST", base + "/" + r + "/audit", admin, "{\"auditStatus\":1}"));
        ok(app.call("POST", base + "/" + other + "/audit", admin, "{\"auditStatus\":1}"));
        assertEquals(plateOf(post(base + "/" + r + "/distribute", "{\"carId\":" + c + "}")), "沪C" + U);
        JSONObject listed = post(base + "/lists", "{\"name\":\"" + name + "\",\"auditStatus\":1}");
        assertEquals(2, listed.getIntValue("count"));
        assertEquals(c, get("/bluescar/car/" + c + "/detail").getJSONObject("driver").getLongValue("id"));
        JSONObject login = ok(app.call("POST", "/bluescar/app/driver/login", null, login(phone(11), "Drv#2024")));
        assertNotNull(login.getString("aspect"));
        assertEquals(c, login.getLongValue("carId"));
    }

    @Test
    void j8SystemSettings() throws Exception {
        String base = "/bluescar/system";
        assertTrue(byId(base + "/lists", "{}").containsKey(1L));
        String body = "{\"normalAppoint\":30,\"bespokeAppoint\":1,\"timeRatio\":1.25,\"mileageRatio\":1.1}";
        // mistake: a settings row that does not exist
        assertFail("entity不存在", app.call("PUT", base + "/999999/update", admin, body));
        ok(app.call("PUT", base + "/1/update", admin, body));
        JSONObject s = get(base + "/1/detail");
        assertEquals(1.25, s.getDoubleValue("timeRatio"));
        assertEquals(1.1, s.getDoubleValue("mileageRatio"));
        assertEquals(30, s.getIntValue("normalAppoint"));
        assertEquals(0, s.getIntValue("nstatus"));
        assertEquals("admin", s.getString("createUsername"));
    }

    @Test
    void j9AppVersions() throws Exception {
        String base = "/bluescar/appver";
        int platform = 100 + Integer.parseInt(U) % 1000, none = platform + 1000;
        String v = "{\"name\":\"Driver App\",\"version\":\"1.2.0\",\"platform\":" + platform;
        // mistake: no download URL
        JSONObject bad = app.call("POST", base + "/save", admin, v + ",\"appversion\":120}");
        assertEquals(-1, bad.getIntValue("code"));
        assertEquals("数据错误", bad.getString("msg"));
        v += ",\"downloadUrl\":\"https://dl.example/d-1.2.0.apk\"";
        long old = id(post(base + "/save", v + ",\"appversion\":120}"));
        long newest = id(post(base + "/save", v + ",\"appversion\":121}"));
        Map<Long, JSONObject> listed = byId(base + "/getlist", "{}");
        assertEquals(120, listed.get(old).getIntValue("appversion"));
        assertEquals(121, listed.get(newest).getIntValue("appversion"));
        assertEquals(121, post(base + "/getlastApp/" + platform + "/version", null).getIntValue("appversion"));
        ok(app.call("POST", base + "/delete", admin, "{\"id\":" + old + "}"));
        assertFalse(byId(base + "/getlist", "{}").containsKey(old));

        long r = id(post("/bluescar/driver/save", "{\"name\":\"Ver " + U + "\",\"telephone\":\"" + phone(21) + "\",\"password\":\"tmp\"}"));
        ok(app.call("POST", "/bluescar/driver/" + r + "/resetPasswd", admin, "{\"password\":\"Drv#2024\"}"));
        ok(app.call("POST", "/bluescar/driver/" + r + "/audit", admin, "{\"auditStatus\":1}"));
        String drv = ok(app.call("POST", "/bluescar/app/driver/login", null, login(phone(21), "Drv#2024"))).getString("aspect");
        JSONObject last = ok(app.call("POST", "/bluescar/app/driver/getApp/" + platform + "/version", drv, null));
        assertEquals(121, last.getIntValue("appversion"));
        assertEquals("https://dl.example/d-1.2.0.apk", last.getString("downloadUrl"));
        JSONObject nothing = app.call("POST", "/bluescar/app/driver/getApp/" + none + "/version", drv, null);
        assertEquals(0, nothing.getIntValue("code"));
        assertEquals("无需更新", nothing.getString("msg"));
    }

    @Test
    void j17PassengersAndAddresses() throws Exception {
        String base = "/bluescar/passenger", name = "Chen " + U;
        long d = id(post("/bluescar/department/save", "{\"name\":\"Legal " + U + "\"}"));
        String p = "{\"name\":\"" + name + "\",\"departmentId\":" + d + ",\"telephone\":\"";
        long a = id(post(base + "/save", p + phone(31) + "\"}"));
        long b = id(post(base + "/save", p + phone(32) + "\"}"));
        try {
            JSONObject listed = app.call("POST", base + "/lists", admin, "{\"name\":\"" + name + "\",\"auditStatus\":0}");
            System.out.println("LISTS " + listed);
            ok(app.call("POST", base + "/" + a + "/audit", admin, "{\"auditStatus\":1}"));
            ok(app.call("POST", base + "/" + b + "/audit", admin, "{\"auditStatus\":-1,\"reson\":\"unknown\"}"));
            // mistake: auditing a passenger twice (the text is the code's own)
            assertFail("司机已经审核", app.call("POST", base + "/" + a + "/audit", admin, "{\"auditStatus\":1}"));
            JSONObject detail = get(base + "/" + a + "/detail");
            assertEquals(1, detail.getIntValue("auditStatus"));
            assertEquals("Legal " + U, detail.getJSONObject("department").getString("name"));

            String addr = base + "/address", at = "\"passengerId\":" + a + ",\"lat\":31.22,\"lng\":121.46";
            long office = id(post(addr + "/save", "{\"name\":\"Office\",\"address\":\"88 Huaihai Rd\"," + at + "}"));
            long home = id(post(addr + "/save", "{\"name\":\"Home\",\"address\":\"1 Century Ave\"," + at + "}"));
            Map<Long, JSONObject> mine = byId(addr + "/lists", "{\"passengerId\":" + a + "}");
            assertEquals(2, mine.size());
            assertEquals("88 Huaihai Rd", mine.get(office).getString("address"));
            assertEquals(31.22, mine.get(office).getDoubleValue("lat"), 1e-5);
            assertEquals(121.46, mine.get(office).getDoubleValue("lng"), 1e-5);
            ok(app.call("PUT", addr + "/" + office + "/update", admin, "{\"name\":\"Office\",\"address\":\"99 Nanjing Rd\"," + at + "}"));
            assertEquals("99 Nanjing Rd", get(addr + "/" + office + "/detail").getString("address"));
            ok(app.call("DELETE", addr + "/" + home + "/delete", admin, null));
            assertEquals(1, byId(addr + "/lists", "{\"passengerId\":" + a + "}").size());
        } finally {
            RunningApp.sql("delete from t_passenger where id in (?,?)", a, b);
        }
    }

    private static long type(String name) throws Exception {
        return id(post("/bluescar/vehicletype/save", "{\"name\":\"" + name + "\"}"));
    }

    private static String car(String plate, long type) {
        return "{\"plateNumber\":\"" + plate + "\",\"vehicleType\":" + type + ",\"vehicleBrand\":\"Van\"";
    }

    private static String plateOf(JSONObject driver) {
        return driver.getJSONObject("car").getString("plateNumber");
    }

    private static String phone(int n) {
        return "135" + U + String.format("%02d", n);
    }

    private static String login(String tel, String password) {
        return "{\"telephone\":\"" + tel + "\",\"password\":\"" + password + "\"}";
    }

    private static JSONObject post(String path, String body) throws Exception {
        return ok(app.call("POST", path, admin, body));
    }

    private static JSONObject get(String path) throws Exception {
        return ok(app.call("GET", path, admin, null));
    }

    /** The items of a list call (first 1000), by id. */
    private static Map<Long, JSONObject> byId(String path, String body) throws Exception {
        return post(path + "?pageNum=1&limit=1000", body).getJSONArray("items").stream().map(o -> (JSONObject) o)
                .collect(Collectors.toMap(o -> o.getLong("id"), o -> o));
    }

    private static long id(JSONObject data) {
        return data.getLongValue("id");
    }

    private static JSONObject ok(JSONObject r) {
        assertEquals(0, r.getIntValue("code"), r.toJSONString());
        return r.getJSONObject("data");
    }

    private static void assertFail(String msg, JSONObject r) {
        assertNotEquals(0, r.getIntValue("code"));
        assertEquals(msg, r.getString("msg"));
    }
}
