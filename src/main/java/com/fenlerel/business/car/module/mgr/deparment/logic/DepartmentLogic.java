/*
 * Department management operations, each called with an auth token, returning responses that wrap
 * DepartmentView objects built from entities read or written through IDepartmentService. Every
 * method first resolves the user from the token with userService and returns the login-check
 * response when BaseController.checkLogin reports false. detail and lists need only a logged-in
 * user, while save, update and delete also require RoleSecurityUtil.checkAdminRole to pass before
 * any data is touched. Apart from the injected services the singleton holds no state between
 * calls.
 */
package com.fenlerel.business.car.module.mgr.deparment.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.utils.RoleSecurityUtil;
import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.fenlerel.business.car.module.mgr.deparment.service.IDepartmentService;
import com.fenlerel.business.car.module.mgr.deparment.view.DepartmentView;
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
public class DepartmentLogic {

	private static final Logger logger = LoggerFactory.getLogger(DepartmentLogic.class);

	@Inject
	private IDepartmentService _departmentService;

	@Inject
	private ISysUserService userService;


	/**
	 * Loads one department by id and fails with a not-found message when the service returns null.
	 */
	public MsgResponse detail(Long id, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}

		DepartmentEntity entity = _departmentService.get(id);
		if (entity == null) {
			return ObjMsgResponse.FAIL("entity不存在");
		}

		DepartmentView view = new DepartmentView(entity);

		return ObjMsgResponse.OK(view);
	}

	public MsgResponse lists(DepartmentView view, Integer pageNum, Integer limit, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}
		// The view is turned into a filter entity; when the caller leaves nstatus unset, the
		// filter is forced to 0 so the list and the count below use the same status.
		DepartmentEntity query = view.copy2Query();
		if (query.getNstatus() == null) {
			query.setNstatus(0);
		}
		List<DepartmentView> result = Lists.newArrayList();
		// pageNum is one-based here and zero-based for the service, so page 1 becomes offset page
		// 0; a null pageNum would throw NullPointerException on unboxing.
		List<DepartmentEntity> list = _departmentService.findList(query, pageNum - 1, limit);
		for (DepartmentEntity entity : list) {
			DepartmentView v = new DepartmentView(entity);
			result.add(v);
		}

		// The count uses the same filter as the page query, so "count" is the total of matching
		// rows across all pages, not the size of "items".
		long count = _departmentService.count(query);

		Map<String, Object> map = Maps.newHashMap();
		map.put("items", result);
		map.put("count", count);

		return ObjMsgResponse.OK(map);
	}

	public MsgResponse save(DepartmentView view, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}

		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if (!check.checkOK()) {
			return check;
		}

		// Names must be unique: an existing department with the same name stops the save with code
		// -1. An empty or null name makes getDepartmentByName return null, so this check lets it
		// through.
		DepartmentEntity departmentEntity = _departmentService.getDepartmentByName(view.getName());
		if (departmentEntity != null) {
			msg.setCode(-1L);
			msg.setMsg(view.getName() + "已经存在");
			return msg;
		}

		// The view's save copy is added, and the response is built from that same entity object
		// after add.
		DepartmentEntity entity = view.copy2Save();
		_departmentService.add(entity);
		DepartmentView result = new DepartmentView(entity);

		return ObjMsgResponse.OK(result);
	}

	public MsgResponse update(Long id, DepartmentView view, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}
		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if (!check.checkOK()) {
			return check;
		}

		// The row must exist before updating, otherwise a not-found failure is returned.
		DepartmentEntity old = _departmentService.get(id);
		if (old == null) {
			return ObjMsgResponse.FAIL("entity不存在");
		}

		// The id comes from the path, not the body, and the response is built from this update
		// entity, so it shows only the fields the view supplied rather than the full stored row.
		DepartmentEntity entity = view.copy2Update();
		entity.setId(id);
		_departmentService.update(entity);
		DepartmentView result = new DepartmentView(entity);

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

		// The entity is read before deletion so the response can still describe the removed
		// department.
		DepartmentEntity entity = _departmentService.get(id);
		if (entity == null) {
			return ObjMsgResponse.FAIL("entity不存在");
		}
		_departmentService.delete(id);

		DepartmentView view = new DepartmentView(entity);

		return ObjMsgResponse.OK(view);
	}


}
