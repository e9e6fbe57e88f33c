/*
 * Carries out address requests for the controller, and every method first resolves the token to a
 * user and returns the login-check response if that fails. detail and lists need only a logged-in
 * user, while save, update and delete also require RoleSecurityUtil.checkAdminRole to pass. Data
 * goes through IPassengerAddressService, and each result is converted with
 * PassengerAddressView.copy2View and wrapped in ObjMsgResponse.OK.
 */
package com.fenlerel.business.car.module.mgr.address.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.utils.RoleSecurityUtil;
import com.fenlerel.business.car.module.mgr.address.entity.PassengerAddressEntity;
import com.fenlerel.business.car.module.mgr.address.service.IPassengerAddressService;
import com.fenlerel.business.car.module.mgr.address.view.PassengerAddressView;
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

/**
 * @ClassName PassengerAddressLogic
 *   顾客收货地址相关表Logic 
 */
@Singleton
public class PassengerAddressLogic {

	private static final Logger logger = LoggerFactory.getLogger(PassengerAddressLogic.class);

	@Inject
	private IPassengerAddressService _passengerAddressService;

    @Inject
    private ISysUserService userService;

	public MsgResponse detail(Long id,String token){
		// msg starts as an OK response and is handed to checkLogin; when that returns false, msg
		// itself is the reply, so its content is whatever checkLogin set.
		ObjMsgResponse msg = ObjMsgResponse.OK("");
        
        SysUserEntity user = userService.getUserByToken(token);
        if(!BaseController.checkLogin(user, msg)){
        	return msg;
        }

		PassengerAddressEntity entity = _passengerAddressService.get(id);
		if(entity == null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		PassengerAddressView result = PassengerAddressView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}


	public MsgResponse lists(PassengerAddressView view,Integer pageNum,Integer limit,String token){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
        
        SysUserEntity user = userService.getUserByToken(token);
        if(!BaseController.checkLogin(user, msg)){
        	return msg;
        }

		PassengerAddressEntity query = view.copy2Query();
		List<PassengerAddressView> result = Lists.newArrayList();
		// The controller's 1-based page becomes a 0-based index: pageNum 3 with limit 10 is sent
		// as index 2.
		List<PassengerAddressEntity> list = _passengerAddressService.findList(query, pageNum - 1, limit);
		for(PassengerAddressEntity entity : list){
		    PassengerAddressView v = PassengerAddressView.copy2View(entity);
		    result.add(v);
	    }
	    // count uses the same query without paging, so items holds one page while count is the
	    // total of all matches.
	    long count = _passengerAddressService.count(query);
		Map<String,Object> map = Maps.newHashMap();
		map.put("items",result);
	    map.put("count",count);
		return ObjMsgResponse.OK(map);
	}


	public MsgResponse save(PassengerAddressView view,String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
        
        SysUserEntity user = userService.getUserByToken(token);
        if(!BaseController.checkLogin(user, msg)){
        	return msg;
        }
		// 业务校验
		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if(!check.checkOK()){
			return check;
		}

		// 保存本地更新
		PassengerAddressEntity entity = view.copy2Save();
		_passengerAddressService.add(entity);
		// The reply is built from the same entity object that was passed to add.
		PassengerAddressView result = PassengerAddressView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}

	public MsgResponse update(Long id,PassengerAddressView view,String token){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
        
        SysUserEntity user = userService.getUserByToken(token);
        if(!BaseController.checkLogin(user, msg)){
        	return msg;
        }
		// 业务校验
		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if(!check.checkOK()){
			return check;
		}

		// 业务请求逻辑
		PassengerAddressEntity old = _passengerAddressService.get(id);
		if(old == null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		PassengerAddressEntity entity = view.copy2Update();
		// Setting the id from the path means the path, not the body, decides which row is updated.
		entity.setId(id);
		// 保存本地更新
		_passengerAddressService.update(entity);
		// The reply reflects the entity built from the request, not the row re-read inside the
		// service's update.
		PassengerAddressView result = PassengerAddressView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}


	public MsgResponse delete(Long id,String token){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
        
        SysUserEntity user = userService.getUserByToken(token);
        if(!BaseController.checkLogin(user, msg)){
        	return msg;
        }
		// 业务校验
		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if(!check.checkOK()){
			return check;
		}

		// Fetched before deletion so a missing id gives a failure and the reply can echo the
		// removed record.
		PassengerAddressEntity entity = _passengerAddressService.get(id);
		if(entity == null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		_passengerAddressService.delete(id);
		PassengerAddressView result = PassengerAddressView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}

}
