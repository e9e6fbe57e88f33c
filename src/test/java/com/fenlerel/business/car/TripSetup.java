package com.fenlerel.business.car;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

/** Trip setup of jobs.md §4: vehicle type, a car of it, a department, and an audited driver holding the car, logged in on the app. */
final class TripSetup {
    final long typeId, carId, departmentId, driverId;
    final String plate, driverToken;

    private TripSetup(long typeId, long carId, long departmentId, long driverId, String plate, String driverToken) {
        this.typeId = typeId;
        this.carId = carId;
        this.departmentId = departmentId;
        this.driverId = driverId;
        this.plate = plate;
        this.driverToken = driverToken;
    }

    /** Through the console as a user would; the tag makes names, the phone and the plate unique. */
    static TripSetup create(RunningApp app, String tag) throws Exception {
        String admin = app.adminToken();
        String tel = "139" + String.format("%08d", Math.floorMod(tag.hashCode(), 100_000_000));
        String plate = "沪T" + tag;
        long type = ok(app.call("POST", "/bluescar/vehicletype/save", admin, "{\"name\":\"Type " + tag + "\"}")).getLongValue("id");
        long car = ok(app.call("POST", "/bluescar/car/save", admin,
                "{\"plateNumber\":\"" + plate + "\",\"vehicleType\":" + type + ",\"vehicleBrand\":\"Van\"}")).getLongValue("id");
        long dept = ok(app.call("POST", "/bluescar/department/save", admin, "{\"name\":\"Dept " + tag + "\"}")).getLongValue("id");
        long driver = ok(app.call("POST", "/bluescar/driver/save", admin,
                "{\"name\":\"Driver " + tag + "\",\"telephone\":\"" + tel + "\",\"password\":\"tmp\",\"sex\":1}")).getLongValue("id");
        ok(app.call("POST", "/bluescar/driver/" + driver + "/resetPasswd", admin, "{\"password\":\"Drv#2024\"}"));
        ok(app.call("POST", "/bluescar/driver/" + driver + "/audit", admin, "{\"auditStatus\":1}"));
        ok(app.call("POST", "/bluescar/driver/" + driver + "/distribute", admin, "{\"carId\":" + car + "}"));
        String token = ok(app.call("POST", "/bluescar/app/driver/login", null,
                "{\"telephone\":\"" + tel + "\",\"password\":\"Drv#2024\"}")).getString("aspect");
        return new TripSetup(type, car, dept, driver, plate, token);
    }

    private static JSONObject ok(JSONObject r) {
        assertEquals(0, r.getIntValue("code"), r.toJSONString());
        return r.getJSONObject("data");
    }
}
