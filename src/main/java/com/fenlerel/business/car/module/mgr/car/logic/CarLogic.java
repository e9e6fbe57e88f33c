/*
 * Carries out the car management actions behind the controller: each method first resolves the
 * user from the token and stops with the login failure message if that check fails. Reads combine
 * car rows with the driver assigned to each car. Writes also require the admin role and keep plate
 * numbers unique across cars, and delete goes ahead only for cars with no driver records.
 */
package com.fenlerel.business.car.module.mgr.car.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.utils.RoleSecurityUtil;
import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
import com.fenlerel.business.car.module.mgr.car.view.CarView;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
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
	
	@Inject private ICarService _carService;
	
	@Inject private IDriverService  driverService;
	
	@Inject private ISysUserService  userService;
	
	public MsgResponse detail(Long id, String token) {
		// checkLogin receives this response, and it is returned when the check fails, carrying
		// whatever that check put in it.
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = userService.getUserByToken(token);
		if(!BaseController.checkLogin(user, msg)){
			return msg;
		}
		CarEntity entity = _carService.get(id);
		if(entity == null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		CarView result = CarView.copy2View(entity);
		// Driver info is looked up by car id and merged into the view.
		UserCarDriverEntity driver = driverService.getDriverByCar(entity.getId());
		result.copyDriver(driver);
		
		return ObjMsgResponse.OK(result);
	}

	/**分页显示
	 */
	public MsgResponse lists(CarView view, Integer pageNum, Integer limit,String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = userService.getUserByToken(token);
		if(!BaseController.checkLogin(user, msg)){
			return msg;
		}
		CarEntity query = view.copy2Query();
		List<CarView> result = Lists.newArrayList();
		// pageNum is 1-based from the controller, so page 1 is passed as 0.
		List<CarEntity> list = _carService.findList(query,pageNum-1,limit);
		for(CarEntity entity : list){
			CarView v = CarView.copy2View(entity);
			// One driver lookup per car on the page.
			UserCarDriverEntity driver = driverService.getDriverByCar(entity.getId());
			v.copyDriver(driver);
			result.add(v);
		}
		// The total uses the same filter as the page, so count reflects all matching cars, not
		// just this page.
		long count = _carService.count(query);
		Map<String,Object> map = Maps.newHashMap();
		map.put("items", result);
		map.put("count", count);
		return ObjMsgResponse.OK(map);
	}

	public MsgResponse save(CarView view, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = userService.getUserByToken(token);
		if(!BaseController.checkLogin(user, msg)){
			return msg;
		}
		// The plate check runs before the admin-role check, so any logged-in user sending an
		// existing plate gets the duplicate message.
		CarEntity carEntity = _carService.getCarByNum(view.getPlateNumber());
		if(carEntity != null){
			msg.setCode(-1L);
			msg.setMsg(view.getPlateNumber()+"已经存在");
			return msg;
		}
		
		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if(!check.checkOK()) return check;
		CarEntity entity = view.copy2Save();
		_carService.add(entity);
		CarView result = CarView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}

	public MsgResponse update(Long id, CarView view, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = userService.getUserByToken(token);
		if(!BaseController.checkLogin(user, msg)){
			return msg;
		}
		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if(!check.checkOK()) return check;
		
		CarEntity old = _carService.get(id);
		if(old == null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		// As in save, a plate that another car already has is refused.
		CarEntity carEntity = _carService.getCarByNum(view.getPlateNumber());
		// A match on this same car is allowed, so an update that keeps its plate passes; for
		// example, car 7 found by its own plate has id 7 and is not refused.
		if(carEntity != null && carEntity.getId().longValue() != id.longValue()){
			return ObjMsgResponse.FAIL(view.getPlateNumber()+"已经存在");
		}
		CarEntity entity = view.copy2Update();
		// The path id overrides whatever id copy2Update produced.
		entity.setId(id);
		_carService.update(entity);
		
		// The returned view is built from the submitted values, not reread from storage.
		CarView result = CarView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}

	public MsgResponse delete(Long id, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = userService.getUserByToken(token);
		if(!BaseController.checkLogin(user, msg)){
			return msg;
		}
		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if(!check.checkOK()) return check;		
		CarEntity entity = _carService.get(id);
		if(entity == null){
			return ObjMsgResponse.FAIL("车辆不存在");
		}
		
		UserCarDriverEntity param = new UserCarDriverEntity();
		param.setCarId(id);
		// Any driver record referencing the car blocks deletion; nulls are passed for the paging
		// arguments.
		List<UserCarDriverEntity> drivers = driverService.findList(param, null, null);
		if(drivers != null && drivers.size()>0){
			return ObjMsgResponse.FAIL("该车辆已经在使用，无法删除");
		}
		
		// Only reached when no driver record holds the car; the view is built from the row read
		// before deletion.
		_carService.delete(id);
		CarView result = CarView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}
}
