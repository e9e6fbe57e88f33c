/*
 * Serves driver work-log requests: viewing a single entry and listing entries page by page. Both
 * methods first resolve the caller from the token and return the login-check response when it
 * fails; any logged-in user passes, with no role check. Entities come from the work-log service
 * and are turned into DriverWorklogView objects through the static copy2View.
 */
package com.fenlerel.business.car.module.mgr.driver.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.driver.entity.DriverWorklogEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverWorklogService;
import com.fenlerel.business.car.module.mgr.driver.view.DriverWorklogView;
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
public class DriverWorklogLogic {
 	
	private static final Logger logger = LoggerFactory.getLogger(DriverWorklogLogic.class);
	
	@Inject
	private IDriverWorklogService _driverWorklogService;
	@Inject
	private ISysUserService userService;
	
	public  MsgResponse detail(Long id,String token){
		
		// Passed to checkLogin so that a failed check can be returned directly; a successful
		// request returns a new response.
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		
		SysUserEntity user = userService.getUserByToken(token);
		
		if(!BaseController.checkLogin(user,msg))
			return msg;
		
		DriverWorklogEntity entity = _driverWorklogService.get(id);
		if(entity==null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		DriverWorklogView result=DriverWorklogView.copy2View(entity);	
		return ObjMsgResponse.OK(result);
	}
		
	/**
	 * Returns a map where "items" holds this page's views and "count" holds the total number of
	 * matches for the same filter.
	 */
	public  MsgResponse lists(DriverWorklogView view,Integer pageNum,Integer limit,String token){
		
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		
		SysUserEntity user = userService.getUserByToken(token);
		
		if(!BaseController.checkLogin(user,msg))
			return msg;
		
		DriverWorklogEntity query=view.copy2Query();		
		
		List<DriverWorklogView> result=Lists.newArrayList();
		// pageNum is 1-based and is turned into a 0-based index, so pageNum 2 with limit 20 asks
		// for index 1. A null pageNum throws when it is unboxed.
		List<DriverWorklogEntity> list = _driverWorklogService.findList(query, pageNum - 1, limit);
		for(DriverWorklogEntity entity : list){
			// Every entry is passed to copy2View, with no null filtering as in the driver listing.
			DriverWorklogView v=DriverWorklogView.copy2View(entity);
			result.add(v);
		}
		
		// Counts with the same filter but no paging, giving the total across all pages.
		long count = _driverWorklogService.count(query);
		Map<String, Object> map = Maps.newHashMap();
		map.put("items", result);
		map.put("count", count);
		
		return ObjMsgResponse.OK(map);
	}
}
