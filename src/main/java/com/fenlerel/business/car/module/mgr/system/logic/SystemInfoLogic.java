/*
 * Serves the admin operations on system settings: fetching one record, listing a filtered page
 * with a total count, and updating a record. Each method first resolves the caller from the token
 * through ISysUserService and stops with the response prepared by BaseController.checkLogin if
 * that check fails. Records pass between the caller and ISystemService only as SystemView objects,
 * converted by SystemView's copy methods, so ratios appear to callers as decimals. Only update
 * also demands the admin role.
 */
package com.fenlerel.business.car.module.mgr.system.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.utils.RoleSecurityUtil;
import com.fenlerel.business.car.module.mgr.system.entity.SystemEntity;
import com.fenlerel.business.car.module.mgr.system.service.ISystemService;
import com.fenlerel.business.car.module.mgr.system.view.SystemView;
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
public class SystemInfoLogic {
    private static final Logger logger = LoggerFactory.getLogger(SystemInfoLogic.class);

    @Inject private ISystemService _systemService;
    @Inject private ISysUserService userService;

    public MsgResponse detail(Long id,String token){

        // This placeholder OK response is handed to checkLogin and returned in place of a result
        // when login fails.
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if(!BaseController.checkLogin(user, msg)) return msg;

        SystemEntity entity = _systemService.get(id);
        if(entity == null){
            return ObjMsgResponse.FAIL("entity不存在");
        }

        SystemView result =  SystemView.copy2View(entity);

        return ObjMsgResponse.OK(result);
    }
    public MsgResponse lists(SystemView view,Integer pageNum, Integer limit,String token){
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if(!BaseController.checkLogin(user, msg)) return msg;

        // Only the appointment fields and the creator from the view become filter criteria; see
        // SystemView.copy2Query.
        SystemEntity query = view.copy2Query();

        List<SystemView> result = Lists.newArrayList();
        // Callers count pages from 1, while the service passes pageNum on unchanged, so page 1
        // becomes 0 here. pageNum must not be null, or unboxing throws.
        List<SystemEntity> list =  _systemService.findList(query, pageNum -1, limit);
        for(SystemEntity entity : list) {
            SystemView v = SystemView.copy2View(entity);
            result.add(v);
        }
        // The count uses the same query object, so it is the total of all matching rows, not the
        // size of this page.
        long count = _systemService.count(query);

        Map<String, Object> map = Maps.newHashMap();
        map.put("items", result);
        map.put("count", count);

        return ObjMsgResponse.OK(map);
    }

    public MsgResponse update(Long id, SystemView view,String token){

        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = userService.getUserByToken(token);
        if(!BaseController.checkLogin(user, msg)) return msg;

        // The role check comes after the login check because it needs the resolved user.
        MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
        if(!check.checkOK()) return check;

        // The record is loaded only to confirm that the id exists; the update is built from the
        // view, not from this record.
        SystemEntity old = _systemService.get(id);
        if(old == null){
            return ObjMsgResponse.FAIL("entity不存在");
        }

        // This is a fresh entity built from the view, with nstatus 0, createTime set to now, and
        // ratios scaled by 100.
        SystemEntity entity = view.copy2Update();

        entity.setCreateUser(user.getId());
        entity.setCreateUsername(user.getName());
        // The id comes from the path argument, never from the view, so the body cannot point the
        // update at another row.
        entity.setId(id);
        _systemService.update(entity);

        // The result is built from the entity just written, not reread, so the response shows
        // exactly the values sent to update.
        SystemView result =  SystemView.copy2View(entity);

        return ObjMsgResponse.OK(result);
    }

}
