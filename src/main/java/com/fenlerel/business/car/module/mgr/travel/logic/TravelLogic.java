/*
 * Serves the management side's travel operations: detail, paged listing, location path and route,
 * deletion, cancellation, and CSV export of finished travels. Each public method first resolves
 * the token to a user and returns the checkLogin response when that check fails. delete also needs
 * the admin role, and cancelTravel needs the dispatch role. Travel rows come from ITravelService
 * and are wrapped in TravelView, while driver location points come from IDriverLocationService and
 * are wrapped in DriverLocationView. Cancellation changes travel, passenger and driver records
 * together and notifies drivers through DriverDispatchTravelLogic.
 */
package com.fenlerel.business.car.module.mgr.travel.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.constant.DispatchStateEnum;
import com.fenlerel.business.car.common.utils.CSVUtil;
import com.fenlerel.business.car.common.utils.RoleSecurityUtil;
import com.fenlerel.business.car.module.driverApp.logic.DriverDispatchTravelLogic;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.location.entity.DriverLocationEntity;
import com.fenlerel.business.car.module.mgr.location.service.IDriverLocationService;
import com.fenlerel.business.car.module.mgr.location.view.DriverLocationView;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.ListMsgResponse;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.common.utils.BusinessUtils;
import com.my.mycommon.utils.TimeUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guice shares one instance, and its fields hold only injected services, so no per-request state
 * is kept here.
 */
@Singleton
public class TravelLogic {

    private static final Logger logger = LoggerFactory.getLogger(TravelLogic.class);

    @Inject
    private ITravelService _travelService;
    /**
     * Every public method starts by resolving the token through this service and returns early
     * when BaseController.checkLogin rejects the user.
     */
    @Inject
    private ISysUserService userService;
    @Inject
    private IDriverLocationService driverLocationService;
    @Inject
    private IDriverService _driverService;
    @Inject
    private IPassengerService passengerService;

    /**
     * Used only by cancelTravel, to push cancellation notices to drivers.
     */
    @Inject
    DriverDispatchTravelLogic _dispatchLogic;

    public MsgResponse detail(Long id, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }
        // An unknown id yields a FAIL response rather than an empty view.
        TravelEntity entity = _travelService.get(id);
        if (entity == null) {
            return ObjMsgResponse.FAIL("entity不存在");
        }
        TravelView result = new TravelView(entity);
        return ObjMsgResponse.OK(result);
    }

    public MsgResponse lists(TravelView view, Integer pageNum, Integer limit, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }
        TravelEntity query = view.copy2Query();
        // bookType stays null, meaning no booking filter, unless isAppoint is 1. Then it becomes
        // 2, narrowed to 1 or 0 when isBespoke is 1 or 0. For example, isAppoint 1 with isBespoke
        // null gives 2.
        Integer bookType = null;
        if(view.getIsAppoint() != null && view.getIsAppoint() == 1){
            bookType = 2;
            if(view.getIsBespoke() != null && view.getIsBespoke() ==1){
                bookType = 1;
            }
            if(view.getIsBespoke() != null && view.getIsBespoke() == 0){
                bookType = 0;
            }
        }
        List<TravelView> result = Lists.newArrayList();
        // pageNum is one-based and must not be null, since it is unboxed and shifted to a
        // zero-based page here; rows come newest id first.
        List<TravelEntity> list = _travelService.findList(query, bookType, " id desc ", pageNum - 1, limit);
        for (TravelEntity entity : list) {
            TravelView v = new TravelView(entity);
            result.add(v);
        }
        // the count takes the same booking filter as the items
        long count = bookType == null ? _travelService.count(query)
                : _travelService.findList(query, bookType, null, 0, Integer.MAX_VALUE).size();
        // The payload carries the page under items and the total under count.
        Map<String, Object> map = Maps.newHashMap();
        map.put("items", result);
        map.put("count", count);
        return ObjMsgResponse.OK(map);
    }

    public MsgResponse getTravelPath(TravelView view, Integer pageNum, Integer limit, String token){
        ListMsgResponse msg = ListMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }

        Long travelId = view.getId();
        // A missing id or one below 1 gets code -1 before any location query runs.
        if(travelId == null || (travelId < 1)){
            msg.setCode(-1L);
            msg.setMsg("参数不对");
            return msg;
        }
        DriverLocationEntity param = new DriverLocationEntity();
        param.setTravelId(travelId);

        // The total covers all points of the travel and is taken before the page is read; pageNum
        // goes on unchanged, unlike lists, which subtracts one.
        msg.setCount(driverLocationService.count(param));
        List<DriverLocationEntity> travelPathList = driverLocationService.findList(param, pageNum, limit);
        // A null or empty page leaves data empty while count still carries the total.
        if(travelPathList != null && travelPathList.size() > 0){
            for(DriverLocationEntity locationEntity : travelPathList){
                DriverLocationView locationView = DriverLocationView.copy2View(locationEntity);
                msg.getData().add(locationView);
            }
        }
        return msg;
    }

    public MsgResponse delete(Long id, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }
        // The failing role check response is returned as is.
        MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
        if (!check.checkOK()) {
            return check;
        }
        TravelEntity entity = _travelService.get(id);
        if (entity == null) {
            return ObjMsgResponse.FAIL("行程不存在");
        }
        _travelService.delete(id);
        // The view is built from the row read before deletion, so the response echoes the removed
        // travel.
        TravelView result = new TravelView(entity);
        return ObjMsgResponse.OK(result);
    }
    /**
     * 查询行程的全部司机定位点
     *
     * @param id    行程ID
     * @param token TOKEN
     * @return 定位点列表
     */
    public MsgResponse route(Long id, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }
        // The travel must exist, or FAIL comes back instead of an empty point list.
        TravelEntity entity = _travelService.get(id);
        if (entity == null) {
            return ObjMsgResponse.FAIL("entity不存在");
        }
        DriverLocationEntity param = new DriverLocationEntity();
        param.setTravelId(id);
        // Both paging arguments are null here, whereas getTravelPath pages its query.
        List<DriverLocationEntity> locations = driverLocationService.findList(param,null,null);
        List<DriverLocationView> result = Lists.newArrayList();
        for(DriverLocationEntity location:locations){
            result.add(DriverLocationView.copy2View(location));
        }
        Map<String, Object> map = Maps.newHashMap();
        map.put("items", result);
        return ObjMsgResponse.OK(map);
    }
    public MsgResponse cancelTravel(Long id, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        // check token
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }
        MsgResponse check = RoleSecurityUtil.checkDispatchRole(user);
        if (!check.checkOK()) {
            return check;
        }

        // 取消 _driver _ travel _ passenger; the travel is read and checked inside the lock
        synchronized (("travel-" + id).intern()) {
            // The interned key makes every request for one id lock the same string. Two cancels of
            // one travel in this JVM therefore run one after another, and the second finds the
            // travel already gone.
            TravelEntity travel = _travelService.get(id);
            if (travel == null) {
                return ObjMsgResponse.FAIL("行程不存在");
            }
            // A null status skips these checks and lets the cancel go ahead; travelling, finished
            // and any negative status are refused.
            if (travel.getNstatus() != null) {
                if (travel.getNstatus() == DispatchStateEnum.travelling.getIndex()) {
                    return ObjMsgResponse.FAIL("客户行程已经开始");
                } else if (travel.getNstatus() == DispatchStateEnum.finished.getIndex()) {
                    return ObjMsgResponse.FAIL("客户行程已经结束");
                } else if (travel.getNstatus() < 0) {
                    return ObjMsgResponse.FAIL("客户行程已经取消");
                }
            }
            // The steps run in order: mark the travel cancelled, unbind the passenger, unbind and
            // notify each driver, then delete the travel. A failure partway logs the error,
            // returns code -2000 and leaves the completed steps in place.
            try {
                // 行程置为取消 nStatus = -1
                travel.setEndTime(System.currentTimeMillis());
                // The current time as end time and status -1 are saved before any related record
                // is touched.
                travel.setNstatus(-1);
                _travelService.update(travel);
                // 乘客解绑
                Passenger4UserEntity passenger = passengerService.get(travel.getPassengerId());
                // A missing passenger is skipped, yet that null passenger is still handed to each
                // driver push below.
                if (passenger != null) {
                    // The change goes through a fresh entity from BusinessUtils.cloneEntityOnlyId,
                    // with travelId set to -1, rather than through the loaded passenger.
                    Passenger4UserEntity cancelUser = BusinessUtils.cloneEntityOnlyId(passenger);
                    cancelUser.setTravelId(-1L);
                    passengerService.update(cancelUser);
                }

                // 司机-车绑定解除
                List<UserCarDriverEntity> driverCarList = _driverService.getDriverByTravel(travel.getId());
                // Each driver bound to this travel gets travelId and carId reset to -1, followed
                // by one update and one cancel push.
                if (driverCarList != null && driverCarList.size() > 0) {
                    for (UserCarDriverEntity driverEntity : driverCarList) {
                        UserCarDriverEntity updateDriver = BusinessUtils.cloneEntityOnlyId(driverEntity);
                        updateDriver.setTravelId(-1L);
                        updateDriver.setCarId(-1L);
                        _driverService.update(updateDriver);
                        // 向司机发出取消行程推送
                        _dispatchLogic.pushTravelCancelMsg(updateDriver.getId(), passenger, travel);
                    }
                }
                // 行程删除
                _travelService.delete(travel.getId());
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return ObjMsgResponse.FAIL(-2000L, "系统错误");
            }
            return ObjMsgResponse.OK("");
        }
    }
    public ObjMsgResponse download(String token, Long startTime, Long endTime) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }
        TravelEntity query = new TravelEntity();
        // Only finished travels are exported.
        query.setNstatus(DispatchStateEnum.finished.getIndex());
        String whereSql = "";
        // Both bounds are exclusive and are joined with and only when both are given. For example,
        // startTime 100 and endTime 200 give " create_time>100  and create_time<200 ", only
        // endTime 200 gives " create_time<200 ", and neither leaves the string empty.
        if (startTime != null) {
            whereSql += " create_time>" + startTime + " ";
        }
        if (endTime != null) {
            if (StringUtils.isEmpty(whereSql)) {
                whereSql += " create_time<" + endTime + " ";
            } else {
                whereSql += " and create_time<" + endTime + " ";
            }
        }
        List<TravelView> result = Lists.newArrayList();
        // Rows are read in ascending id order with both paging arguments null.
        List<TravelEntity> list = _travelService.findList(query, whereSql, " id asc ", null, null);
        for (TravelEntity entity : list) {
            TravelView v = new TravelView(entity);
            result.add(v);
        }

        // headers and columns are parallel arrays of eleven entries: the i-th header titles the
        // CSV column filled from the i-th TravelView property.
        String[] headers = new String[] { "司机姓名", "司机电话", "汽车类型", "车牌号", "乘客姓名", "乘客电话", "乘客部门", "距离（米）", "评分", "开始时间", "结束时间"};
        String[] columns = new String[] { "driverName", "driverTelephone", "vehicleTypename","plateNumber",  "passengerName", "passengerTelephone", "departmentName", "distance", "score", "startTimeStr", "endTimeStr"};
        // The file name is the current time formatted by TimeUtils.formatYMDHMSTime, plus .csv.
        String tmpName = TimeUtils.formatYMDHMSTime(System.currentTimeMillis()) + ".csv";
        try {
            File file = CSVUtil.downloadCSV(tmpName, result, headers, columns);
            // On success the File itself is the payload, and any exception becomes a FAIL carrying
            // its message.
            return ObjMsgResponse.OK(file);
        } catch (Exception e) {
            return ObjMsgResponse.FAIL(e.getMessage());
        }
    }
}
