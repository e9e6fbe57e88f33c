/*
 * Handles driver management requests: viewing, paged listing, creating, editing, deleting,
 * auditing, assigning a car and resetting a password. Each method first resolves the caller from
 * the token through the user service and returns the login-check response if that check fails. Of
 * the write operations, save, update, delete and resetPasswd also require the admin role, while
 * audit and distribute need only a logged-in user. Driver records are read and written through the
 * driver service and returned as DriverView objects, with car and vehicle type details joined in
 * for listings and assignment.
 */
package com.fenlerel.business.car.module.mgr.driver.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.utils.RoleSecurityUtil;
import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.fenlerel.business.car.module.mgr.vehicle.entity.VehicleTypeEntity;
import com.fenlerel.business.car.module.mgr.vehicle.service.IVehicleTypeService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.common.utils.BusinessUtils;
import com.mumu.walnut.basicservice.common.utils.MD5Util;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DriverLogic {
	private static final Logger logger = LoggerFactory.getLogger(DriverLogic.class);
	
	/**
	 * Driver store that every method uses for reads and writes.
	 */
	@Inject
	private IDriverService _driverService;
	/**
	 * Looks up cars by id during listing and car assignment.
	 */
	@Inject
	private ICarService _carService;
	@Inject
	private ISysUserService userService;
	/**
	 * Resolves a car's vehicle type, and is used only while building list results.
	 */
	@Inject 
	IVehicleTypeService _vehicleTypeService;
	
	public  MsgResponse detail(Long id,String token){
		
		// Passed to checkLogin so that a failed check can be returned as the response; a
		// successful request returns a new response instead.
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		
		SysUserEntity user = userService.getUserByToken(token);
		
		if(!BaseController.checkLogin(user,msg))
			return msg;
		
		UserCarDriverEntity entity = _driverService.get(id);
		if(entity==null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		
		DriverView result=new DriverView(entity);
		
		return ObjMsgResponse.OK(result);
	}
		
	
	public  MsgResponse lists(DriverView view,Integer pageNum,Integer limit,String token){
		
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		
		SysUserEntity user = userService.getUserByToken(token);
		
		if(!BaseController.checkLogin(user,msg))
			return msg;
		
		// The view's fields become the filter, which is shared by the page query and the total
		// count below.
		UserCarDriverEntity query=view.copy2Query();
		
		// pageNum is 1-based and is turned into a 0-based index, so pageNum 3 with limit 10 asks
		// for index 2. A null pageNum throws when it is unboxed.
		List<UserCarDriverEntity> list = _driverService.findList(query, pageNum - 1, limit);
		List<DriverView> result=Lists.newArrayList();
		for(UserCarDriverEntity entity : list){
			if(entity==null)continue;
			DriverView v=new DriverView(entity);
			CarEntity carEntity = _carService.get(entity.getCarId());
			if(carEntity!=null){
			    // The vehicle type is attached to the car before copyCar, so the view receives it
			    // along with the car fields.
			    carEntity.setVehicle(_vehicleTypeService.get(carEntity.getVehicleType()));
			}
			// copyCar is also called when no car matches, and then receives null.
			v.copyCar(carEntity);
			result.add(v);
		}

		// Counts with the same filter but no paging, so the value is the total number of matches
		// rather than the size of this page.
		long count = _driverService.count(query);
		Map<String, Object> map = Maps.newHashMap();
		map.put("items", result);
		map.put("count", count);
		
		return ObjMsgResponse.OK(map);
	}
	
	public  MsgResponse save(DriverView view,String token){
		
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		
		SysUserEntity user = userService.getUserByToken(token);
		
		if(!BaseController.checkLogin(user,msg))
			return msg;		
			
		
		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if(!check.checkOK())
			return check;
    	
		UserCarDriverEntity entity=view.copy2Save();	
		
		String telephone = entity.getTelephone();
		
		// A driver that already has this telephone number blocks creation, so phone numbers stay
		// unique across drivers added here.
		UserCarDriverEntity cdriver = _driverService.getDriverByPhone(telephone);
		
		if(cdriver!=null){ 
    		return ObjMsgResponse.FAIL("用户"+telephone+"已经存在");
    	}
		
		entity=_driverService.add(entity);
		
		DriverView result=new DriverView(entity);
		
		return ObjMsgResponse.OK(result);
	}
	
	public  MsgResponse update(Long id,DriverView view,String token){
		
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		
		SysUserEntity user = userService.getUserByToken(token);
		
		if(!BaseController.checkLogin(user,msg))
			return msg;
		
		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if(!check.checkOK())
			return check;
		
		// old is read only to confirm the driver exists; the update uses the view's values and not
		// the stored ones.
		UserCarDriverEntity old = _driverService.get(id);
		if(old==null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		    
		UserCarDriverEntity entity=view.copy2Update();
		// The id always comes from the id argument, never from the view.
		entity.setId(id);
		_driverService.update(entity);
		
		// The response is built from the submitted data rather than re-read, so fields the view
		// left unset appear empty.
		DriverView result=new DriverView(entity);
		return ObjMsgResponse.OK(result);
    }
	
	public  MsgResponse delete(Long id,String token){
		
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		
		SysUserEntity user = userService.getUserByToken(token);
		
		if(!BaseController.checkLogin(user,msg))
			return msg;
		
		
		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if(!check.checkOK())
			return check;
		
		UserCarDriverEntity entity = _driverService.get(id);
		if(entity==null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		    
		// The view is built before the delete so that the response still carries the removed
		// driver's data.
		DriverView result=new DriverView(entity);
		_driverService.delete(id);
		return ObjMsgResponse.OK(result);
	}
	
	//司机审核
	public  MsgResponse audit(Long id,DriverView view,String token){
		
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		
		SysUserEntity user = userService.getUserByToken(token);
		
		if(!BaseController.checkLogin(user,msg))
			return msg;
		
		UserCarDriverEntity entity = _driverService.get(id);
		if(entity==null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		
		// Statuses 1 and -1 are final. A null status or any other value, such as 0, can still be
		// audited.
		if(entity.getAuditStatus()!=null&&(entity.getAuditStatus()==1||entity.getAuditStatus()==-1)){
		    return ObjMsgResponse.FAIL("司机已经审核");	
		}
		
	    entity.setAuditStatus(view.getAuditStatus());
	    // Records the audit time in epoch milliseconds and the auditing user's id alongside the
	    // new status and reason.
	    entity.setAuditTime(System.currentTimeMillis());
	    entity.setAuditUserid(user.getId());
	    entity.setReson(view.getReson());
		_driverService.update(entity);
		
		return ObjMsgResponse.OK(new DriverView(entity));
	}
	
public  MsgResponse distribute(Long id,DriverView view,String token){
		
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		
		SysUserEntity user = userService.getUserByToken(token);
		
		if(!BaseController.checkLogin(user,msg))
			return msg;
		
		UserCarDriverEntity entity = _driverService.get(id);
		if(entity==null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		
		// An unknown or null carId leads to the unassign branch below rather than to an error.
		CarEntity car = _carService.get(view.getCarId());
		
		if(car ==  null){
			// A carId of -1 marks the driver as having no car. The update uses a copy from
			// cloneEntityOnlyId with only carId set, and the record is then re-read so the
			// response shows the stored state.
			UserCarDriverEntity dispatchDriver = BusinessUtils.cloneEntityOnlyId(entity);
			dispatchDriver.setCarId(-1l);
			_driverService.update(dispatchDriver);
			
			dispatchDriver = _driverService.get(entity.getId());
            DriverView dview =new DriverView(dispatchDriver);
            return ObjMsgResponse.OK(dview);
		}
		
		//检查该车是否已经分配出去
		UserCarDriverEntity oldDriver = _driverService.getDriverByCar(car.getId());
		// If any driver already holds the car, the request fails with that driver's name, even
		// when the holder is the requesting driver. For example, asking for car 9 while driver 7
		// holds it fails and names driver 7.
		if(oldDriver!=null){
			return ObjMsgResponse.FAIL("该车辆已经分配给:"+oldDriver.getName());
		}
		
        //解除其他司机与该车的绑定
		
		UserCarDriverEntity param=new UserCarDriverEntity();
		param.setCarId(car.getId());
		// Null page arguments are passed to fetch every driver bound to the car, and each one is
		// then set to carId -1 before the car is assigned.
		List<UserCarDriverEntity> boundDriverList = _driverService.findList(param, null, null);
		if(boundDriverList!=null&&boundDriverList.size()>0){
			for(UserCarDriverEntity driverEntity : boundDriverList){
				UserCarDriverEntity updateDriver = BusinessUtils.cloneEntityOnlyId(driverEntity);
				updateDriver.setCarId(-1l);
				_driverService.update(updateDriver);
			}
		}
		
		UserCarDriverEntity dispatchDriver = BusinessUtils.cloneEntityOnlyId(entity);
		dispatchDriver.setCarId(car.getId());
		_driverService.update(dispatchDriver);
		
		// The driver is re-read after the update, and the car found above is copied into the view.
		dispatchDriver = _driverService.get(entity.getId());
		
    	DriverView dview =new DriverView(dispatchDriver);
    	
    	dview.copyCar(car);
		
    	return ObjMsgResponse.OK(dview);
	}

	public  MsgResponse resetPasswd(DriverView view,String token){
		
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		
		SysUserEntity user = userService.getUserByToken(token);
		
		if(!BaseController.checkLogin(user,msg))
			return msg;
		
		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if(!check.checkOK())
			return check;

		// The driver id is taken from the view, not from a separate argument.
		UserCarDriverEntity entity = _driverService.get(view.getId());
		
		if(entity==null){
			return ObjMsgResponse.FAIL("司机不存在");
		}
		
		// Both null and empty passwords are rejected before anything is written.
		if(StringUtils.isEmpty(view.getPassword())){
			return ObjMsgResponse.FAIL("请设置密码");
		}
        
		UserCarDriverEntity update = BusinessUtils.cloneEntityOnlyId(entity);
		// Only the MD5 digest of the submitted password is written, on a copy that carries the id.
		update.setPassword(MD5Util.createMD5String(view.getPassword()));
        _driverService.update(update);
        update = _driverService.get(entity.getId());
        DriverView dview =new DriverView(update);
        return ObjMsgResponse.OK(dview);
	}
}
