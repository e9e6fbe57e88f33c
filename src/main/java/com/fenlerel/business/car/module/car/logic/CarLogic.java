/*
 * Serves the car records of the car module behind a login check: each method resolves the caller
 * from a token first and stops early if login fails. Reads (detail, lists) need only a logged-in
 * user. Writes (save, update, delete) also need the admin role, checked after login. Cars marked
 * as distributed (isDistribute == 1) get their driver attached as a DriverView. Deleting a car
 * also releases every driver row that points at it.
 */
package com.fenlerel.business.car.module.car.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.utils.RoleSecurityUtil;
import com.fenlerel.business.car.module.car.entity.CarEntity;
import com.fenlerel.business.car.module.car.service.ICarService;
import com.fenlerel.business.car.module.car.view.CarView;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class CarLogic {
    private static final Logger logger = LoggerFactory.getLogger(CarLogic.class);

    /**
     * Only the methods of this class use the three injected services. The class is a Guice
     * singleton and keeps no per-request state, so one instance serves concurrent calls.
     */
    @Inject
    private ICarService _carService;

    @Inject
    private IDriverService driverService;

    @Inject
    private ISysUserService userService;

    public MsgResponse detail(Long id, String token) {
        // The placeholder OK response goes to checkLogin. This method returns it as the reply when
        // the check fails.
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }
        CarEntity entity = _carService.get(id);
        if (entity == null) {
            return ObjMsgResponse.FAIL("entity不存在");
        }
        CarView result = CarView.copy2View(entity);
        // The driver is looked up only when isDistribute is exactly 1; a null or any other value
        // leaves the driver unset.
        if (entity.getIsDistribute() != null && entity.getIsDistribute() == 1) {
            UserCarDriverEntity driver = driverService.get(entity.getDriverId());
            result.setDriver(DriverView.copy2View(driver));
        }
        return ObjMsgResponse.OK(result);
    }

    /**
     * Builds one page of cars plus the total count for the same filter, returned as a map with
     * keys "items" and "count".
     */
    public MsgResponse lists(CarView view, Integer pageNum, Integer limit, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }
        CarEntity query = view.copy2Query();
        List<CarView> result = Lists.newArrayList();
        // pageNum is unboxed here, so a null pageNum throws. The service receives pageNum - 1,
        // e.g. pageNum 1 becomes 0 and pageNum 3 becomes 2.
        List<CarEntity> list = _carService.findList(query, (pageNum - 1), limit);
        for (CarEntity entity : list) {
            CarView v = CarView.copy2View(entity);
            // Each distributed car costs one extra driver lookup, so a page of n distributed cars
            // makes n driver queries.
            if (entity.getIsDistribute() != null && entity.getIsDistribute() == 1) {
                UserCarDriverEntity driver = driverService.get(entity.getDriverId());
                v.setDriver(DriverView.copy2View(driver));
            }
            result.add(v);
        }
        // The count uses the same query object as the page, so "count" is the total across all
        // pages, not the size of "items".
        long count = _carService.count(query);
        Map<String, Object> map = Maps.newHashMap();
        map.put("items", result);
        map.put("count", count);
        return ObjMsgResponse.OK(map);
    }

    public MsgResponse save(CarView view, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }
        // The role check runs only after login succeeds, because it needs the resolved user.
        MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
        if (!check.checkOK()) {
            return check;
        }
        CarEntity entity = view.copy2Save();
        _carService.add(entity);
        // The reply is built from the entity object after add returns, not re-read from storage.
        CarView result = CarView.copy2View(entity);
        return ObjMsgResponse.OK(result);
    }

    public MsgResponse update(Long id, CarView view, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }
        MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
        if (!check.checkOK()) {
            return check;
        }
        // The old row is fetched only to prove the id exists; none of its fields are merged into
        // the update.
        CarEntity old = _carService.get(id);
        if (old == null) {
            return ObjMsgResponse.FAIL("entity不存在");
        }
        CarEntity entity = view.copy2Update();
        // The id comes from the path argument, overriding whatever id the view may carry.
        entity.setId(id);
        _carService.update(entity);
        // The reply shows the fields sent in the view, not the row as stored after the update.
        CarView result = CarView.copy2View(entity);
        return ObjMsgResponse.OK(result);
    }

    public MsgResponse delete(Long id, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) {
            return msg;
        }
        MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
        if (!check.checkOK()) {
            return check;
        }
        CarEntity entity = _carService.get(id);
        if (entity == null) {
            return ObjMsgResponse.FAIL("entity不存在");
        }
        // The car is deleted before its drivers are released. Nothing here rolls back the deletion
        // if a driver update fails.
        _carService.delete(id);
        UserCarDriverEntity param = new UserCarDriverEntity();
        param.setCarId(id);
        // Null paging arguments are passed to fetch every driver whose carId matches, not a single
        // page.
        List<UserCarDriverEntity> driverS = driverService.findList(param, null, null);
        for (UserCarDriverEntity driver : driverS) {
            driver.setIsDistribute(0);
            // -1 is written as the "no car" value together with isDistribute 0.
            driver.setCarId(-1l);
            driverService.update(driver);
        }
        // The reply is built from the entity read before deletion, so it still holds the car's
        // last stored fields.
        CarView result = CarView.copy2View(entity);
        return ObjMsgResponse.OK(result);
    }
}
