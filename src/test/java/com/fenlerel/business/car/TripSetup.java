package com.fenlerel.business.car;

import static com.fenlerel.business.car.RunningApp.ok;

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
        String[] driver = driver(app, "Driver " + tag, tel);
        ok(app.call("POST", "/bluescar/driver/" + driver[0] + "/distribute", admin, "{\"carId\":" + car + "}"));
        return new TripSetup(type, car, dept, Long.parseLong(driver[0]), plate, driver[1]);
    }

    /** A driver made through the console: save, resetPasswd, audit; then the app login. Answers {id, token}. */
    static String[] driver(RunningApp app, String name, String tel) throws Exception {
        String admin = app.adminToken();
        String id = ok(app.call("POST", "/bluescar/driver/save", admin,
                "{\"name\":\"" + name + "\",\"telephone\":\"" + tel + "\",\"password\":\"tmp\",\"sex\":1}")).getString("id");
        ok(app.call("POST", "/bluescar/driver/" + id + "/resetPasswd", admin, "{\"password\":\"Drv#2024\"}"));
        ok(app.call("POST", "/bluescar/driver/" + id + "/audit", admin, "{\"auditStatus\":1}"));
        return new String[] {id, ok(app.call("POST", "/bluescar/app/driver/login", null,
                "{\"telephone\":\"" + tel + "\",\"password\":\"Drv#2024\"}")).getString("aspect")};
    }
}
