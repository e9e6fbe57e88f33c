/*
 * Reads driver track points for a logged-in caller and returns them as DriverLocationView, so
 * coordinates go out in degrees. Each method first resolves the caller from the token through
 * ISysUserService and stops if the login check fails. lists returns one page of points plus the
 * total count for the same filter.
 */
package com.fenlerel.business.car.module.mgr.location.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.location.entity.DriverLocationEntity;
import com.fenlerel.business.car.module.mgr.location.service.IDriverLocationService;
import com.fenlerel.business.car.module.mgr.location.view.DriverLocationView;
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

@Singleton
public class DriverLocationLogic {

	@Inject
	private IDriverLocationService _driverLocationService;
	@Inject
	private ISysUserService userService;

	public  MsgResponse detail(Long id,String token){

		ObjMsgResponse msg = ObjMsgResponse.OK("");

		SysUserEntity user = userService.getUserByToken(token);

		if(!BaseController.checkLogin(user,msg))
			return msg;

		// The lookup runs only after login passes, so a caller who is not logged in gets the login
		// failure even for an unknown id.
		DriverLocationEntity entity = _driverLocationService.get(id);
		if(entity==null){
			return ObjMsgResponse.FAIL("entity不存在");
		}
		DriverLocationView result=DriverLocationView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}

	public  MsgResponse lists(DriverLocationView view,Integer pageNum,Integer limit,String token){

		ObjMsgResponse msg = ObjMsgResponse.OK("");

		SysUserEntity user = userService.getUserByToken(token);

		if(!BaseController.checkLogin(user,msg))
			return msg;

		DriverLocationEntity query=view.copy2Query();

		List<DriverLocationView> result=Lists.newArrayList();
		// pageNum arrives one-based and is shifted down by one before the service call, so page 1
		// is passed as 0.
		List<DriverLocationEntity> list = _driverLocationService.findList(query, pageNum - 1, limit);
		for(DriverLocationEntity entity : list){
			DriverLocationView v=DriverLocationView.copy2View(entity);
			result.add(v);
		}

		// The count uses the same query without paging, so it is the total over all pages, not the
		// size of this page.
		long count = _driverLocationService.count(query);
		Map<String, Object> map = Maps.newHashMap();
		map.put("items", result);
		map.put("count", count);

		return ObjMsgResponse.OK(map);
	}
}
