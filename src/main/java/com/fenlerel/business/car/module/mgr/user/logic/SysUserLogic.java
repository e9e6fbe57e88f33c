/*
 * Applies user management rules between the controller and ISysUserService. Every operation except
 * login first resolves the token to a user and stops with checkLogin's response when that fails.
 * Save, update and delete also require the super admin role check to pass. Data moves in from
 * UserView through the copy2 methods and goes back out through copy2View.
 */
package com.fenlerel.business.car.module.mgr.user.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.utils.RoleSecurityUtil;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.fenlerel.business.car.module.mgr.user.view.UserView;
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
public class SysUserLogic {
	private final static Logger logger = LoggerFactory.getLogger(SysUserLogic.class);

	@Inject
	private ISysUserService _userService;
	
	public MsgResponse detail(Long id, String token) {
		// An OK placeholder that checkLogin receives; when checkLogin returns false, msg is
		// returned as the response.
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = _userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}
		
		// Reading a user needs only a valid login, with no role check.
		SysUserEntity entity = _userService.get(id);
		if (entity == null) {
			return ObjMsgResponse.FAIL("entity不存在");
		}
		UserView result = UserView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}

	public MsgResponse lists(UserView view, Integer pageNum, Integer limit, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = _userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}
		
		SysUserEntity query = view.copy2Query();
		List<UserView> result = Lists.newArrayList();
		// Page 1 from the controller becomes 0 here; count uses the same query, so the total
		// reflects the filter rather than the page.
		List<SysUserEntity> list = _userService.findList(query, pageNum - 1, limit);
		for (SysUserEntity entity : list) {
			UserView v = UserView.copy2View(entity);
			result.add(v);
		}
		long count = _userService.count(query);
		Map<String, Object> map = Maps.newHashMap();
		map.put("items", result);
		map.put("count", count);
		return ObjMsgResponse.OK(map);
	}

	public MsgResponse save(UserView view, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = _userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}
		
		MsgResponse check = RoleSecurityUtil.checkSuperAdminRole(user);
		if (!check.checkOK()) {
			return check;
		}
		
		SysUserEntity entity = view.copy2Save();
		String telephone = entity.getTelephone();
		// Telephone must be unique: an existing user with that number fails the save before add
		// runs.
		SysUserEntity cuser = _userService.getUserByPhone(telephone);
		if (cuser != null) {
			return ObjMsgResponse.FAIL("用户" + telephone + "已经存在");
		}
		_userService.add(entity);
		UserView result = UserView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}

	public MsgResponse update(Long id, UserView view, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = _userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}
		
		MsgResponse check = RoleSecurityUtil.checkSuperAdminRole(user);
		if (!check.checkOK()) {
			return check;
		}
		
		SysUserEntity old = _userService.get(id);
		if (old == null) {
			return ObjMsgResponse.FAIL("entity不存在");
		}
		SysUserEntity entity = view.copy2Update();
		entity.setId(id);
		_userService.update(entity);
		// The service refreshes its cache from the stored row, but this response is built from the
		// view-derived entity.
		UserView result = UserView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}

	public MsgResponse delete(Long id, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = _userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}
		
		MsgResponse check = RoleSecurityUtil.checkSuperAdminRole(user);
		if (!check.checkOK()) {
			return check;
		}
		
		SysUserEntity entity = _userService.get(id);
		if (entity == null) {
			return ObjMsgResponse.FAIL("entity不存在");
		}
		// Compares primitive values because == on two Long objects compares references; this stops
		// an admin from deleting their own account.
		if (entity.getId().longValue() == user.getId().longValue()) {
			return ObjMsgResponse.FAIL("用户不能删除自己账号");
		}
		
		_userService.delete(id);
		
		UserView result = UserView.copy2View(entity);
		return ObjMsgResponse.OK(result);
	}
	

	public MsgResponse login(UserView view, String telephone, String password) {
		SysUserEntity user = _userService.getUserByPhone(telephone);
		if (user == null) {
			return ObjMsgResponse.FAIL("用户不存在");
		}
		// The stored password is the argument, so a null stored value simply fails the match.
		if (!password.equals(user.getPassword())) {
			return ObjMsgResponse.FAIL("密码错误");
		}
		String token = _userService.generateToken(user.getId());
		view = UserView.copy2View(user);
		// The password is blanked in the response and the new token is carried back in the aspect
		// field.
		view.setPassword("");
		view.setAspect(token);
		return ObjMsgResponse.OK(view);
	}

}
