package com.fenlerel.business.car;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.guice.CarServiceModule;
import com.fenlerel.business.car.guice.MalanServiceModule;
import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.fenlerel.business.car.module.mgr.deparment.service.IDepartmentService;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.statistics.entity.DriverStatisticsEntity;
import com.fenlerel.business.car.module.mgr.statistics.logic.DriverStatisticsLogic;
import com.fenlerel.business.car.module.mgr.statistics.service.IDriverStatisticsService;
import com.fenlerel.business.car.module.mgr.statistics.view.DriverStatisticsView;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.mumu.walnut.basicservice.common.utils.BusinessUtils;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rules the admin jobs rest on, through the project's services on the test database and Redis. */
class ServiceRulesTest {
    private static final long MIN = 60_000L, HOUR = 60 * MIN;
    private static Injector injector;
    private final long now = System.currentTimeMillis();

    @BeforeAll
    static void injector() throws Exception {
        // as AppLauncher binds --app_conf=global.conf.xml,redis/redis.conf.xml
        Map<String, String> global = conf("global.conf.xml");
        global.put("db.url", RunningApp.DB_URL);
        Map<String, String> redis = conf("redis/redis.conf.xml");
        redis.put("redis.port", "" + RunningApp.REDIS_PORT);
        injector = Guice.createInjector(new MalanServiceModule(), new CarServiceModule(), new AbstractModule() {
            @Override
            protected void configure() {
                TypeLiteral<ImmutableMap<String, String>> type = new TypeLiteral<ImmutableMap<String, String>>() {
                };
                bind(Key.get(type, Names.named("APP.GLOBAL.CONF"))).toInstance(ImmutableMap.copyOf(global));
                bind(Key.get(type, Names.named("global.conf.xml"))).toInstance(ImmutableMap.copyOf(global));
                bind(Key.get(type, Names.named("redis/redis.conf.xml"))).toInstance(ImmutableMap.copyOf(redis));
            }
        });
    }

    @Test
    void tripListsKeepBookTypeAndPaging() {
        ITravelService travels = injector.getInstance(ITravelService.class);
        long passenger = unique();
        long plain = trip(t -> t.setPassengerId(passenger), 0, null, now);
        long booked1 = trip(t -> t.setPassengerId(passenger), 0, now + HOUR, now + HOUR);
        long booked2 = trip(t -> t.setPassengerId(passenger), 0, now + 2 * HOUR, now + 2 * HOUR);
        TravelEntity q = new TravelEntity();
        q.setPassengerId(passenger);
        // TravelLogic.lists: all trips without bookType, booked ones with 2 (isAppoint) or 1 (isBespoke)
        assertEquals(List.of(booked2, booked1, plain), ids(travels.findList(q, (Integer) null, " id desc ", 0, 10)));
        assertEquals(List.of(booked2, booked1), ids(travels.findList(q, 2, " id desc ", 0, 10)));
        assertEquals(List.of(booked1), ids(travels.findList(q, 1, " id desc ", 1, 1)));
        assertEquals(3, travels.count(q));
    }

    @Test
    void carsInUseCountOpenTripsFromTheirStart() throws Exception {
        ITravelService travels = injector.getInstance(ITravelService.class);
        long type = unique(), car = unique();
        for (int nstatus = -1; nstatus <= 4; nstatus++) {
            trip(t -> { t.setVehicleType(type); t.setCarId(car); }, nstatus, null, now - MIN);
        }
        trip(t -> { t.setVehicleType(type); t.setCarId(unique()); }, 1, now + 2 * HOUR, now + 2 * HOUR);
        // waiting, dispatched, accepted and travelling trips hold a car of the type; a booked one from its time
        assertEquals(4, travels.getUsedCarCount(type, null));
        assertEquals(5, travels.getUsedCarCount(type, now + 3 * HOUR));
        // the car itself is taken once a driver holds the trip (1..3), free while waiting or done
        assertEquals(3, travels.getUserCarCount(car));
        assertEquals(0, travels.getUserCarCount(unique()));
    }

    @Test
    void driversBookedTripsComeByBookTimeAPageAtATime() {
        ITravelService travels = injector.getInstance(ITravelService.class);
        long driver = unique();
        long third = trip(t -> t.setDriverId(driver), 1, now - HOUR, now - HOUR);
        long first = trip(t -> t.setDriverId(driver), 1, now - 3 * HOUR, now - 3 * HOUR);
        long second = trip(t -> t.setDriverId(driver), 1, now - 2 * HOUR, now - 2 * HOUR);
        trip(t -> t.setDriverId(driver), 2, now - HOUR, now - HOUR);
        trip(t -> t.setDriverId(driver), 1, now + HOUR, now + HOUR);
        // AppDriverTravelLogic.driverBespokeHistory: dispatched trips booked before now, page index pageNum-1
        assertEquals(List.of(first, second), ids(travels.getBookTravelByDriver(driver, 1, 0L, now, 0, 2)));
        assertEquals(List.of(third), ids(travels.getBookTravelByDriver(driver, 1, 0L, now, 1, 2)));
    }

    @Test
    void departmentByNameFollowsAPartialUpdate() {
        IDepartmentService departments = injector.getInstance(IDepartmentService.class);
        String name = "Dept" + unique();
        DepartmentEntity d = new DepartmentEntity();
        d.setName(name);
        d.setNstatus(0);
        d.setCreateTime(now);
        departments.add(d);
        assertEquals(d.getId(), departments.getDepartmentByName(name).getId());
        DepartmentEntity rename = BusinessUtils.cloneEntityOnlyId(d);
        rename.setName(name + "E");
        departments.update(rename);
        // DepartmentLogic.detail right after update
        DepartmentEntity got = departments.get(d.getId());
        assertEquals(List.of(name + "E", 0, now), List.of(got.getName(), got.getNstatus(), got.getCreateTime()));
        assertEquals(d.getId(), departments.getDepartmentByName(name + "E").getId());
        assertNull(departments.getDepartmentByName(name));
    }

    @Test
    void statisticsBucketTripsAndReportsSumThem() {
        IDriverStatisticsService stats = injector.getInstance(IDriverStatisticsService.class);
        long driver = driver().getId();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        stats.statistics(ride(driver, now, 30 * MIN, 5000));
        DriverStatisticsEntity row = stats.get(stats.statistics(ride(driver, now, 30 * MIN, 5000)).getId());
        int hour = c.get(Calendar.HOUR_OF_DAY) + 1, day = c.get(Calendar.DATE);
        int dayWeek = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        assertEquals(List.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day, c.get(Calendar.WEEK_OF_YEAR), hour, dayWeek),
                List.of(row.getYear(), row.getMonth(), row.getDay(), row.getWeek(), row.getHour(), row.getDayWeek()));
        assertEquals(List.of(2, 60 * MIN, 10_000L), List.of(row.getTravelCount(), row.getDriverTime(), row.getDistance()));
        SysUserEntity admin = new SysUserEntity();
        admin.setTelephone(String.format("136%08d", unique() % 100_000_000L));
        admin.setRole("superAdmin");
        injector.getInstance(ISysUserService.class).add(admin);
        String token = injector.getInstance(ISysUserService.class).generateToken(admin.getId());
        String[] types = {"day", "week", "month"};
        int[] before = {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH};
        int[] nowKeys = {hour, dayWeek, day};
        for (int i = 0; i < 3; i++) {
            // one trip in the period before: yesterday, last week, last month
            Calendar b = (Calendar) c.clone();
            b.add(before[i], -1);
            stats.statistics(ride(driver, b.getTimeInMillis(), 10 * MIN, 2000));
            DriverStatisticsView v = new DriverStatisticsView();
            v.setDriverId(driver);
            v.setType(types[i]);
            ObjMsgResponse msg = (ObjMsgResponse) injector.getInstance(DriverStatisticsLogic.class).report(v, token);
            JSONObject data = (JSONObject) JSON.toJSON(msg.getData());
            // points: trips, minutes, km
            assertEquals("2/60/10", point(data.getJSONObject("nowrow"), nowKeys[i]), types[i]);
            assertEquals("1/10/2", point(data.getJSONObject("befrow"), i == 2 ? b.get(Calendar.DATE) : nowKeys[i]), types[i]);
        }
    }

    private long trip(java.util.function.Consumer<TravelEntity> who, int nstatus, Long bookTime, long startTime) {
        TravelEntity t = new TravelEntity();
        who.accept(t);
        t.setNstatus(nstatus);
        t.setBookTime(bookTime);
        t.setStartTime(startTime);
        t.setCreateTime(now);
        return injector.getInstance(ITravelService.class).add(t).getId();
    }

    private static TravelEntity ride(long driver, long start, long time, long distance) {
        TravelEntity t = new TravelEntity();
        t.setDriverId(driver);
        t.setStartTime(start);
        t.setEndTime(start + time);
        t.setDistance(distance);
        return t;
    }

    private static UserCarDriverEntity driver() {
        UserCarDriverEntity r = new UserCarDriverEntity();
        r.setName("Drv" + unique());
        r.setTelephone(String.format("139%08d", unique() % 100_000_000L));
        r.setAuditStatus(1);
        return injector.getInstance(IDriverService.class).add(r);
    }

    private static String point(JSONObject row, int key) {
        JSONObject p = row.getJSONArray("ordinate").getJSONObject(row.getJSONArray("abscissa").indexOf(key));
        return p.getLong("travelCount") + "/" + p.getLong("driverTime") + "/" + p.getLong("distance");
    }

    private static List<Long> ids(List<TravelEntity> list) {
        return list.stream().map(TravelEntity::getId).collect(Collectors.toList());
    }

    private static long unique() {
        return ThreadLocalRandom.current().nextLong(100_000_000L, 1_000_000_000L);
    }

    private static Map<String, String> conf(String path) throws Exception {
        Properties p = new Properties();
        try (InputStream in = ServiceRulesTest.class.getClassLoader().getResourceAsStream(path)) {
            p.loadFromXML(in);
        }
        return Maps.newHashMap(Maps.fromProperties(p));
    }
}
