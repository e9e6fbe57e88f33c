/*
 * Serves vehicle-type operations by first resolving the token to a SysUserEntity through the user
 * service, and stopping when BaseController.checkLogin rejects it. Save, update and delete
 * additionally require RoleSecurityUtil.checkAdminRole to pass, while detail and lists need only a
 * login. Data moves from view to entity through the view's copy methods, through
 * IVehicleTypeService, and back to a view for the response. The singleton holds only injected
 * services, so calls share no per-request state.
 */
package com.fenlerel.business.car.module.mgr.vehicle.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.utils.RoleSecurityUtil;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.fenlerel.business.car.module.mgr.vehicle.entity.VehicleTypeEntity;
import com.fenlerel.business.car.module.mgr.vehicle.service.IVehicleTypeService;
import com.fenlerel.business.car.module.mgr.vehicle.view.VehicleTypeView;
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

/**
 * Logic - 车辆类型
 */
@Singleton
public class VehicleTypeLogic {
    private static final Logger logger = LoggerFactory.getLogger(VehicleTypeLogic.class);

    /**
     * 车辆类型Service类
     */
    @Inject
    private IVehicleTypeService _vehicleTypeService;
    /**
     * 系统用户Service类
     */
    @Inject
    private ISysUserService _userService;

    /**
     * 车辆类型详情
     * @param id - Id
     * @param token - 令牌
     * @return
     */
    public MsgResponse detail(Long id, String token) {
        // The OK response starts with empty data. It is handed to checkLogin and returned
        // unchanged in meaning when that check fails, so the caller sees whatever checkLogin put
        // into it.
        ObjMsgResponse msg = ObjMsgResponse.OK("");

        //身份校验
        SysUserEntity user = _userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg))
            return msg;

        VehicleTypeEntity entity = _vehicleTypeService.get(id);
        // An unknown id returns a failure response instead of converting a null entity.
        if(entity == null){
            return ObjMsgResponse.FAIL("entity不存在");
        }
        VehicleTypeView result = VehicleTypeView.copy2View(entity);

        return ObjMsgResponse.OK(result);
    }

    /**
     * 查询车辆类型列表
     * @param view - 查询条件
     * @param pageNum - 当前页码
     * @param limit - 每页请求数量
     * @param token - 令牌
     * @return
     */
    public MsgResponse lists(VehicleTypeView view, Integer pageNum, Integer limit, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");

        //身份校验
        SysUserEntity user = _userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg))
            return msg;

        // The filter entity is built once and reused for both the page fetch and the count, so
        // both apply the same conditions.
        VehicleTypeEntity query = view.copy2Query();

        List<VehicleTypeView> result = Lists.newArrayList();
        // Converts the controller's 1-based page to a 0-based index, so pageNum 3 with limit 10 is
        // passed as 2 and 10.
        List<VehicleTypeEntity> list = _vehicleTypeService.findList(query, pageNum - 1, limit);
        for (VehicleTypeEntity entity : list) {
            VehicleTypeView v = VehicleTypeView.copy2View(entity);
            result.add(v);
        }

        // The count takes no page arguments, so it covers every match for the filter rather than
        // just this page's items.
        long count = _vehicleTypeService.count(query);

        // The response data is a map with "items", the views for this page, and "count", the total
        // from the count above.
        Map<String, Object> map = Maps.newHashMap();
        map.put("items", result);
        map.put("count", count);

        msg.setData(map);
        return msg;
    }

    /**
     * 新增车辆类型
     * @param view - 车辆类型表实体类
     * @param token - 令牌
     * @return
     */
    public MsgResponse save(VehicleTypeView view, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");

        //身份校验
        SysUserEntity user = _userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg))
            return msg;

        // The role check runs only after the login check has passed, so it always receives the
        // user that the token resolved to.
        MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
        if (!check.checkOK())
            return check;

        VehicleTypeEntity entity = view.copy2Save();
        // The response view is built from the same entity object after add returns, so it reflects
        // that object's state after the call.
        _vehicleTypeService.add(entity);

        VehicleTypeView result = VehicleTypeView.copy2View(entity);
        return ObjMsgResponse.OK(result);
    }

    /**
     * 修改车辆类型
     * @param id - id
     * @param view - 类型实体
     * @param token 令牌
     * @return
     */
    public MsgResponse update(Long id, VehicleTypeView view, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");

        //身份校验
        SysUserEntity user = _userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg))
            return msg;

        MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
        if (!check.checkOK())
            return check;

        //检测是否存在，存在则修改，不存在不做修改
        VehicleTypeEntity old = _vehicleTypeService.get(id);
        if(old == null){
            return ObjMsgResponse.FAIL("entity不存在");
        }

        // The id from the path is set on the entity after copying, so any id in the body is
        // ignored. The response is built from this partial entity, not from old or a reloaded
        // record.
        VehicleTypeEntity entity = view.copy2Update();
        entity.setId(id);

        _vehicleTypeService.update(entity);

        VehicleTypeView result = VehicleTypeView.copy2View(entity);
        return ObjMsgResponse.OK(result);
    }

    /**
     * 删除车辆类型
     * @param id - id
     * @param token - 令牌
     * @return
     */
    public MsgResponse delete(Long id, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");

        //身份校验
        SysUserEntity user = _userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg))
            return msg;

        MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
        if (!check.checkOK())
            return check;

        // The record is fetched before deletion so the response can echo it. An unknown id returns
        // a failure, and delete is never called.
        VehicleTypeEntity entity = _vehicleTypeService.get(id);
        if(entity == null){
            return ObjMsgResponse.FAIL("entity不存在");
        }

        _vehicleTypeService.delete(id);
        VehicleTypeView result = VehicleTypeView.copy2View(entity);
        return ObjMsgResponse.OK(result);
    }
}
