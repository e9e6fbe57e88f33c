/*
 * Records driver work (clock-in) and rest (clock-out) punches in a worklog row per driver per
 * formatted day, and pages through a driver's logs. Both punch methods resolve the driver by token
 * and look up today's row by the formatted date. If the row is absent, they create it with year,
 * month and week-of-year fields; otherwise they update it. A day's row keeps the earliest work
 * punch and the latest rest punch, which AppDriverLogic.info reads to derive the work status.
 */
package com.fenlerel.business.car.module.driverApp.logic;

import com.fenlerel.business.car.module.mgr.driver.entity.DriverWorklogEntity;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverWorklogService;
import com.fenlerel.business.car.module.mgr.driver.view.DriverWorklogView;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@Singleton
public class AppDriverWorklogLogic {

    @Inject
    private IDriverService _driverService;

    @Inject
    private IDriverWorklogService driverWorklogService;

    //打卡
    public MsgResponse driverWork(String token) {
        UserCarDriverEntity driver = _driverService.getDriverByToken(token);
        if(driver == null){
            return ObjMsgResponse.FAIL( "用户不存在");
        }

        //记录时间
        long workTime = System.currentTimeMillis();
        // This formatted date is the lookup key here, in driverRest and in AppDriverLogic.info, so
        // all three must agree on it.
        String recordTime = TimeUtils.formatYMDTime(workTime);
        DriverWorklogEntity log = driverWorklogService.getDriverLog(driver.getId(), recordTime);
        if(log == null){
            //当天首次打卡
            Calendar calender = Calendar.getInstance();
            calender.setTimeInMillis(workTime);
            Integer year = calender.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1 (March gives 2, stored as 3);
            // WEEK_OF_YEAR follows the default locale's week rules.
            Integer month = calender.get(Calendar.MONTH) + 1;
            Integer week = calender.get(Calendar.WEEK_OF_YEAR);

            log = new DriverWorklogEntity();
            log.setDriverId(driver.getId());
            log.setDriverName(driver.getName());
            log.setDriverTelephone(driver.getTelephone());
            log.setWorkTime( workTime );//开工时间
            log.setRecordTime(recordTime);
            log.setYear(year);
            log.setMonth(month);
            log.setWeek(week);
            // A fresh row starts with nstatus 0 and no rest time.
            log.setNstatus(0);
            log.setCreateTime( System.currentTimeMillis() );

            driverWorklogService.add(log);
        }else{
            //不是首次打卡，上班时间不存，或需要比上班时间早
            Long preWorkTime = log.getWorkTime();
            // Keeps the earliest work time: a punch at 14:00 after one at 09:00 leaves 09:00.
            // update is still called even when nothing changed.
            if(preWorkTime == null || preWorkTime >workTime){
                log.setWorkTime( workTime );//开工时间
            }

            driverWorklogService.update(log);
        }

        return ObjMsgResponse.OK( DriverWorklogView.copy2View(log) );
    }


    //休息
    public MsgResponse driverRest(String token) {

        UserCarDriverEntity driver = _driverService.getDriverByToken(token);
        if(driver == null){
            return ObjMsgResponse.FAIL( "用户不存在");
        }

        //记录时间
        long restTime = System.currentTimeMillis();
        String recordTime = TimeUtils.formatYMDTime(restTime);
        DriverWorklogEntity log = driverWorklogService.getDriverLog(driver.getId(), recordTime);
        if(log == null){
            //当天首次打卡
            Calendar calender = Calendar.getInstance();
            calender.setTimeInMillis(restTime);
            Integer year = calender.get(Calendar.YEAR);
            Integer month = calender.get(Calendar.MONTH) + 1;
            Integer week = calender.get(Calendar.WEEK_OF_YEAR);

            log = new DriverWorklogEntity();
            log.setDriverId(driver.getId());
            log.setDriverName(driver.getName());
            log.setDriverTelephone(driver.getTelephone());
            // A day that starts with a rest punch creates the row with only restTime; workTime
            // stays null until driverWork sets it.
            log.setRestTime(restTime);//休息时间
            log.setRecordTime(recordTime);
            log.setYear(year);
            log.setMonth(month);
            log.setWeek(week);
            log.setNstatus(0);
            log.setCreateTime( System.currentTimeMillis() );

            driverWorklogService.add(log);
        }else{
            //不是首次打卡，休息时间不存，或需要比休息时间晚
            Long preRestTime = log.getRestTime();
            // Keeps the latest rest time: rests at 12:00 and then 18:00 leave 18:00.
            if(preRestTime == null || preRestTime < restTime){
                log.setRestTime(restTime);//更新休息时间
            }

            driverWorklogService.update(log);
        }

        return ObjMsgResponse.OK( DriverWorklogView.copy2View(log) );
    }

    //打卡记录
    public MsgResponse workLogs(Integer pageNum, Integer limit, String token) {

        UserCarDriverEntity driver = _driverService.getDriverByToken(token);
        if(driver == null){
            return ObjMsgResponse.FAIL( "用户不存在");
        }

        DriverWorklogEntity query = new DriverWorklogEntity();
        query.setDriverId(driver.getId());

        List<DriverWorklogView> result = Lists.newArrayList();

        // pageNum is treated as one-based and converted to zero-based; it must not be null because
        // it is unboxed for the subtraction.
        List<DriverWorklogEntity> list = driverWorklogService.findList(query, pageNum-1, limit);
        for (DriverWorklogEntity entity : list) {
            DriverWorklogView v = DriverWorklogView.copy2View(entity);

            result.add(v);
        }

        // count runs the same query without paging, so the response pairs the current page's items
        // with the driver's total.
        long count = driverWorklogService.count(query);

        Map<String, Object> map = Maps.newHashMap();
        map.put("items", result);
        map.put("count", count);

        return ObjMsgResponse.OK(map);
    }
}
