/*
 * Serves driver statistics to callers holding a login token: single records by id, filtered pages
 * of records, and a report that compares a driver's current day, week or month with the period
 * before. Every public method first resolves the token to a user and returns the login check's
 * message when that check fails. The report queries stored rows through the statistics service for
 * both periods. It groups each set by hour, weekday or day of month in addToBucket, then turns
 * each grouping into sorted axis lists in toRowView. All period boundaries come from the server
 * clock and the default Calendar.
 */
package com.fenlerel.business.car.module.mgr.statistics.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
import com.fenlerel.business.car.module.mgr.statistics.entity.DriverStatisticsEntity;
import com.fenlerel.business.car.module.mgr.statistics.service.IDriverStatisticsService;
import com.fenlerel.business.car.module.mgr.statistics.view.DriverStatisticsView;
import com.fenlerel.business.car.module.mgr.statistics.view.StatisticsRowView;
import com.fenlerel.business.car.module.mgr.statistics.view.StatisticsView;
import com.fenlerel.business.car.module.mgr.statistics.view.TcountRowView;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DriverStatisticsLogic {
    private static final Logger logger = LoggerFactory.getLogger(DriverStatisticsLogic.class);

    /**
     * Resolves the request token to a system user so the login check can run.
     */
    @Inject
    private ISysUserService userService;
    @Inject
    private IDriverService driverService;
    /**
     * Source of all stored statistics rows, queried with filled-in entity templates.
     */
    @Inject
    private IDriverStatisticsService _driverStatisticsService;

    /**
     * Looks up one statistics row by id and copies it into a view; an unknown id yields a FAIL
     * message rather than an empty OK.
     */
    public MsgResponse detail(Long id, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");

        SysUserEntity user = userService.getUserByToken(token);
        // checkLogin writes its failure into msg, so returning msg hands that failure back to the
        // caller.
        if (!BaseController.checkLogin(user, msg)) return msg;

        DriverStatisticsEntity entity = _driverStatisticsService.get(id);
        if (entity == null) return ObjMsgResponse.FAIL("entity不存在");

        DriverStatisticsView result = DriverStatisticsView.copy2View(entity);
        return ObjMsgResponse.OK(result);
    }

    public MsgResponse lists(DriverStatisticsView view,
                             Integer pageNum,
                             Integer limit,
                             String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");

        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) return msg;

        // The view is turned into an entity that is passed to the service as the query.
        DriverStatisticsEntity query = view.copy2Query();
        List<DriverStatisticsView> result = Lists.newArrayList();
        // pageNum is treated as 1-based and shifted down by one before it reaches the service, so
        // page 1 reads index 0; a null pageNum fails when it is unboxed.
        List<DriverStatisticsEntity> list = _driverStatisticsService.findList(query, pageNum - 1, limit);
        for (DriverStatisticsEntity entity : list) {
            DriverStatisticsView v = DriverStatisticsView.copy2View(entity);
            result.add(v);
        }

        return ObjMsgResponse.OK(result);
    }

    /**
     * Builds a current-versus-previous comparison for one driver. A missing driverId and an
     * unknown driver both return the same FAIL message. A type other than day, week or month
     * returns OK with no data.
     */
    public MsgResponse report(DriverStatisticsView view,
                              String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");

        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) return msg;

        // A fresh OK response carries the report, because msg only served the login check.
        ObjMsgResponse response = ObjMsgResponse.OK("");
        Long driverId = view.getDriverId();
        if (driverId == null) return ObjMsgResponse.FAIL("司机不存在");
        UserCarDriverEntity driver = driverService.get(driverId);
        if (driver == null) return ObjMsgResponse.FAIL("司机不存在");

        DriverView driverView = new DriverView(driver);

        // A null type throws NullPointerException here, since a switch on a String dereferences
        // it.
        switch (view.getType()) {
            case "day":
                StatisticsView dayresult = createDayStatistics(driverId);
                dayresult.setDriver(driverView);
                // Code 0 is set on each matched branch; the default branch leaves response exactly
                // as it was built above.
                response.setCode(0L);
                response.setData(dayresult);
                break;
            case "week":
                StatisticsView weekresult = createWeekStatistics(driverId);
                response.setCode(0L);
                weekresult.setDriver(driverView);
                response.setData(weekresult);
                break;
            case "month":
                StatisticsView monthresult = createMonthStatistics(driverId);
                response.setCode(0L);
                monthresult.setDriver(driverView);
                response.setData(monthresult);
                break;
            default:
                break;
        }

        return response;
    }

    // 统计用户一个月的时间，按天统计
    private StatisticsView createMonthStatistics(Long driverId) {
        Date now = new Date();
        Calendar calender = Calendar.getInstance();
        calender.setTime(now);

        Integer year = calender.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added to get 1 to 12.
        Integer month = calender.get(Calendar.MONTH) + 1;

        DriverStatisticsEntity nparam = new DriverStatisticsEntity();
        nparam.setDriverId(driverId);
        nparam.setYear(year);
        nparam.setMonth(month);

        List<DriverStatisticsEntity> nowlist = _driverStatisticsService.findList(nparam, null, null);

        // Stepping back one month rolls the year when needed: a current month of 1 gives bmonth 12
        // and a byear one less. Only year and month are read afterwards, so a day clamped by a
        // shorter month has no effect.
        calender.add(Calendar.MONTH, -1);

        Integer byear = calender.get(Calendar.YEAR);
        Integer bmonth = calender.get(Calendar.MONTH) + 1;

        DriverStatisticsEntity bparam = new DriverStatisticsEntity();
        bparam.setDriverId(driverId);
        bparam.setYear(byear);
        bparam.setMonth(bmonth);

        List<DriverStatisticsEntity> beflist = _driverStatisticsService.findList(bparam, null, null);


        // Rows are bucketed by day of month. Days with no rows get no bucket, and so no point on
        // either axis.
        Map<Integer, TcountRowView> nmap = Maps.newHashMap();
        for (DriverStatisticsEntity entity : nowlist) {
            Integer key = entity.getDay();
            addToBucket(nmap, key, entity);
        }

        Map<Integer, TcountRowView> bmap = Maps.newHashMap();
        for (DriverStatisticsEntity entity : beflist) {
            Integer key = entity.getDay();
            addToBucket(bmap, key, entity);
        }


        StatisticsRowView nowresult = toRowView(nmap);
        StatisticsRowView befresult = toRowView(bmap);

        StatisticsView result = new StatisticsView();
        result.setBefrow(befresult);
        result.setNowrow(nowresult);

        return result;
    }

    // 统计用户一周的时间，按天统计
    private StatisticsView createWeekStatistics(Long driverId) {
        Date now = new Date();
        Calendar calender = Calendar.getInstance();
        calender.setTime(now);

        Integer year = calender.get(Calendar.YEAR);
        Integer month = calender.get(Calendar.MONTH) + 1;
        // Week numbering follows the default locale's Calendar rules. The query filters on year,
        // month and week together; a week that runs over a month's end is also read under the
        // other month.
        Integer week = calender.get(Calendar.WEEK_OF_YEAR);


        DriverStatisticsEntity nparam = new DriverStatisticsEntity();
        nparam.setDriverId(driverId);
        nparam.setYear(year);
        nparam.setMonth(month);
        nparam.setWeek(week);

        List<DriverStatisticsEntity> nowlist = _driverStatisticsService.findList(nparam, null, null);
        // Rows of this week that are filed under the neighbouring month are appended, so a week
        // that spans a month boundary is complete.
        nowlist.addAll(findWeekInOtherMonth(driverId, calender, week));

        // Moving back one week can also change month and year, so all three are read again from
        // the moved calendar, and the same month-spanning lookup is repeated for that week.
        calender.add(Calendar.WEEK_OF_YEAR, -1);

        Integer byear = calender.get(Calendar.YEAR);
        Integer bmonth = calender.get(Calendar.MONTH) + 1;
        Integer bweek = calender.get(Calendar.WEEK_OF_YEAR);

        DriverStatisticsEntity bparam = new DriverStatisticsEntity();
        bparam.setDriverId(driverId);
        bparam.setYear(byear);
        bparam.setMonth(bmonth);
        bparam.setWeek(bweek);

        List<DriverStatisticsEntity> beflist = _driverStatisticsService.findList(bparam, null, null);
        beflist.addAll(findWeekInOtherMonth(driverId, calender, bweek));


        Map<Integer, TcountRowView> nmap = Maps.newHashMap();
        for (DriverStatisticsEntity entity : nowlist) {
            // Buckets are keyed by the stored weekday value, so rows from both months of a split
            // week merge into the same weekday.
            Integer key = entity.getDayWeek();
            addToBucket(nmap, key, entity);
        }

        Map<Integer, TcountRowView> bmap = Maps.newHashMap();
        for (DriverStatisticsEntity entity : beflist) {
            Integer key = entity.getDayWeek();
            addToBucket(bmap, key, entity);
        }


        StatisticsRowView nowresult = toRowView(nmap);
        StatisticsRowView befresult = toRowView(bmap);

        StatisticsView result = new StatisticsView();
        result.setBefrow(befresult);
        result.setNowrow(nowresult);

        return result;
    }

    /**
     * Rows are stored under the year and month of their own day, so the days of this week that
     * lie in the month before or after the given day's are read here, under that month.
     */
    private List<DriverStatisticsEntity> findWeekInOtherMonth(Long driverId, Calendar day, Integer week) {
        // Working on a clone keeps the caller's calendar on the given day, because
        // createWeekStatistics later moves that calendar back a week.
        Calendar edge = (Calendar) day.clone();
        // the week's first day, or else its last day
        edge.add(Calendar.DATE, -((edge.get(Calendar.DAY_OF_WEEK) - edge.getFirstDayOfWeek() + 7) % 7));
        // With Sunday as the first day, a Wednesday has DAY_OF_WEEK 4, so the step above goes back
        // (4-1+7)%7 = 3 days to Sunday. If that start still lies in the day's month, the week's
        // end six days later is checked instead. For example, in a 30-day month where the week
        // starts on the 28th, the end lands on the 4th of the next month.
        if (edge.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
            edge.add(Calendar.DATE, 6);
        }
        // When both the start and the end share the day's month, the week crosses no boundary and
        // no extra rows are read. A seven-day span can reach at most one other month, so a single
        // query is enough.
        if (edge.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
            return Lists.newArrayList();
        }
        DriverStatisticsEntity param = new DriverStatisticsEntity();
        param.setDriverId(driverId);
        param.setYear(edge.get(Calendar.YEAR));
        param.setMonth(edge.get(Calendar.MONTH) + 1);
        // The same week number filters the other month's rows, alongside that month's own year.
        param.setWeek(week);
        return _driverStatisticsService.findList(param, null, null);
    }

    // 统计用户一天的时间，按小时统计
    private StatisticsView createDayStatistics(Long driverId) {
        Date now = new Date();
        Calendar calender = Calendar.getInstance();
        calender.setTime(now);

        Integer year = calender.get(Calendar.YEAR);
        Integer month = calender.get(Calendar.MONTH) + 1;
        Integer day = calender.get(Calendar.DATE);


        DriverStatisticsEntity nparam = new DriverStatisticsEntity();
        nparam.setDriverId(driverId);
        nparam.setYear(year);
        nparam.setMonth(month);
        nparam.setDay(day);

        List<DriverStatisticsEntity> nowlist = _driverStatisticsService.findList(nparam, null, null);

        // Going back one day rolls month and year: on the 1st, bday becomes the last day of the
        // previous month.
        calender.add(Calendar.DAY_OF_MONTH, -1);

        Integer byear = calender.get(Calendar.YEAR);
        Integer bmonth = calender.get(Calendar.MONTH) + 1;
        Integer bday = calender.get(Calendar.DATE);

        DriverStatisticsEntity bparam = new DriverStatisticsEntity();
        bparam.setDriverId(driverId);
        bparam.setYear(byear);
        bparam.setMonth(bmonth);
        bparam.setDay(bday);

        List<DriverStatisticsEntity> beflist = _driverStatisticsService.findList(bparam, null, null);


        Map<Integer, TcountRowView> nmap = Maps.newHashMap();
        for (DriverStatisticsEntity entity : nowlist) {
            // Rows are bucketed by hour, and several rows in the same hour are summed into one
            // bucket.
            Integer hour = entity.getHour();
            addToBucket(nmap, hour, entity);
        }

        Map<Integer, TcountRowView> bmap = Maps.newHashMap();
        for (DriverStatisticsEntity entity : beflist) {
            Integer hour = entity.getHour();
            addToBucket(bmap, hour, entity);
        }


        StatisticsRowView nowresult = toRowView(nmap);
        StatisticsRowView befresult = toRowView(bmap);

        StatisticsView result = new StatisticsView();
        result.setBefrow(befresult);
        result.setNowrow(nowresult);

        return result;
    }

    /**
     * Keys are sorted ascending into abscissa, and each ordinate entry is the bucket for the key
     * at the same index, so the two lists stay parallel. An empty map gives two empty lists.
     */
    private StatisticsRowView toRowView(Map<Integer, TcountRowView> buckets) {

        StatisticsRowView result = new StatisticsRowView();

        List<Integer> abscissa = Lists.newArrayList(buckets.keySet());
        abscissa.sort((p, o) -> p.compareTo(o));

        List<TcountRowView> ordinate = Lists.newArrayList();
        for (Integer key : abscissa) {
            TcountRowView value = buckets.get(key);
            ordinate.add(value);
        }

        result.setAbscissa(abscissa);
        result.setOrdinate(ordinate);

        return result;
    }

    /**
     * Adds one stored row into the bucket for key and creates the bucket on first use, so rows
     * with a duplicate key accumulate rather than replace each other.
     */
    private void addToBucket(Map<Integer, TcountRowView> buckets, Integer key, DriverStatisticsEntity entity) {
        TcountRowView row = buckets.get(key);
        if (row == null) {
            row = new TcountRowView();
            buckets.put(key, row);
        }

        // Drive time is divided by TimeUtils.MIN and distance by 1000 for each row before summing,
        // so the bucket holds scaled totals. The starting values come from a new TcountRowView.
        row.setDriverTime(row.getDriverTime() + (entity.getDriverTime() / TimeUtils.MIN));
        row.setTravelCount(row.getTravelCount() + entity.getTravelCount());
        row.setDistance(row.getDistance() + (entity.getDistance() / (1000)));
    }

}
