/*
 * Handles the admin-side passenger operations: detail, paged listing, create, update, delete and
 * audit, each returning a MsgResponse. Every method first resolves the caller from the token and
 * returns early when BaseController.checkLogin rejects it. Every method except detail and lists
 * then also requires RoleSecurityUtil.checkAdminRole to pass. Reads are enriched per row with
 * travel, department and, for DingTalk users, a corp name, fetched one lookup at a time through
 * the injected services. Writes load or build a Passenger4UserEntity, mutate it and persist it
 * through IPassengerService.
 */
package com.fenlerel.business.car.module.mgr.passenger.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.utils.RoleSecurityUtil;
import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.fenlerel.business.car.module.mgr.deparment.service.IDepartmentService;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.mgr.passenger.view.PassengerView;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.fenlerel.business.car.module.taobao.DingTalkEnv;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.module.user.constant.UserTypeEnum;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One shared instance under Guice, so the injected services are the only state and no per-request
 * data is stored on fields.
 */
@Singleton
public class PassengerLogic {

	private final static Logger logger = LoggerFactory.getLogger(PassengerLogic.class);

	@Inject
	private IPassengerService _passengerService;

	@Inject
	private ISysUserService userService;

	@Inject
	ITravelService _travelService;

	@Inject
	IDingTalkUserInfoLogic _dingTalkUserLogic;

	@Inject
	IDepartmentService _departmentService;

	/**
	 * Needs only a logged-in user, not the admin role. A null travel or department lookup result
	 * is handed straight to copyTravel/copyDepartment, so those view methods decide how a missing
	 * link is shown.
	 */
	public MsgResponse detail(Long id, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");

		SysUserEntity user = userService.getUserByToken(token);
		// On rejection the same msg object is returned as checkLogin left it, so the failure
		// content comes from checkLogin, not from this method.
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}

		Passenger4UserEntity entity = this._passengerService.get(id);
		if (entity == null) {
			return ObjMsgResponse.FAIL("entity不存在");
		}

		PassengerView vo = new PassengerView(entity);
		TravelEntity travelEntity = this._travelService.get(entity.getTravelId());
		vo.copyTravel(travelEntity);

		DepartmentEntity departmentEntity = this._departmentService.get(entity.getDepartmentId());
		vo.copyDepartment(departmentEntity);

		return ObjMsgResponse.OK(vo);
	}

	/**
	 * Returns a map with "items" (the current page of views) and "count" (the total matching the
	 * filter, not the page size), so a client can compute page totals.
	 */
	public MsgResponse lists(PassengerView view, Integer pageNum, Integer limit, String token) {

		ObjMsgResponse msg = ObjMsgResponse.OK("");

		SysUserEntity user = userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}

		Passenger4UserEntity query = view.copy2Query();
		List<PassengerView> result = Lists.newArrayList();
		// pageNum arrives one-based and is shifted to zero-based here: pageNum 1 becomes 0 for
		// findList. A null pageNum fails with a NullPointerException on unboxing before any query
		// runs.
		List<Passenger4UserEntity> list = this._passengerService.findList(query, pageNum - 1, limit);
		// 查询该用户的travel
		for (Passenger4UserEntity entity : list) {
			PassengerView v = new PassengerView(entity);

			// A blank display name falls back to the nickname only in the returned view; the
			// stored entity is not changed.
			if (StringUtils.isEmpty(v.getName())) {
				v.setName(entity.getNickName());
			}

			TravelEntity travelEntity = this._travelService.get(entity.getTravelId());
			v.copyTravel(travelEntity);

			DepartmentEntity departmentEntity = this._departmentService.get(entity.getDepartmentId());
			v.copyDepartment(departmentEntity);
			// Only DingTalk-type passengers get a corp name, and only when a matching DingTalk
			// user record exists; other types leave corpName unset.
			if (entity.getUserType() == UserTypeEnum.dingtalk.getIndex()) {
				DingTalkUserInfoEntity dingUserInfo = this._dingTalkUserLogic.get(entity.getUserId());
				if (dingUserInfo != null) {
					v.setCorpName(DingTalkEnv.getCorpName(dingUserInfo.getCorpId()));
				}
			}

			result.add(v);
		}

		// Counts with the same query object used for the page, so the total follows the filter but
		// ignores paging.
		long count = this._passengerService.count(query);
		Map<String, Object> map = Maps.newHashMap();
		map.put("items", result);
		map.put("count", count);
		msg.setData(map);

		return msg;
	}

	/**
	 * Checks run in a fixed order: login, admin role, name, telephone, department id, then
	 * existence of that department. The first failure is returned, so a request with both a blank
	 * name and a blank telephone reports only the name.
	 */
	public MsgResponse save(PassengerView view, String token) {

		ObjMsgResponse msg = ObjMsgResponse.OK("");
		SysUserEntity user = userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}

		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if (!check.checkOK()) {
			return check;
		}

		if (StringUtils.isEmpty(view.getName())) {
			return ObjMsgResponse.FAIL("请输入名称");
		}

		if (StringUtils.isEmpty(view.getTelephone())) {
			return ObjMsgResponse.FAIL("请输入电话");

		}

		// Rejects null, zero and negative ids before touching the department service, so get is
		// never called with them.
		if (view.getDepartmentId() == null || view.getDepartmentId() < 1) {
			return ObjMsgResponse.FAIL("请选择部门");
		}

		DepartmentEntity departmentEntity = this._departmentService.get(view.getDepartmentId());
		if (departmentEntity == null) {
			return ObjMsgResponse.FAIL("请选择部门");
		}

		Passenger4UserEntity entity = view.copy2Save();
		// The name is checked on the view above, but copy2Save may produce an entity without it,
		// so the nickname fallback is applied again on the entity itself.
		if (StringUtils.isEmpty(entity.getName())) {
			entity.setName(entity.getNickName());
		}
		// The entity returned by add replaces the local one, so the response view reflects
		// whatever add returns rather than the pre-save copy.
		entity = this._passengerService.add(entity);
		PassengerView result = new PassengerView(entity);
		msg.setData(result);

		return msg;
	}

	public MsgResponse update(Long id, PassengerView view, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");

		SysUserEntity user = userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}

		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if (!check.checkOK()) {
			return check;
		}

		Passenger4UserEntity entity = this._passengerService.get(id);
		if (entity == null) {
			return ObjMsgResponse.FAIL("entity不存在");
		}

		// view.update writes the view's fields onto the loaded entity in place. The response is
		// built from that same in-memory entity, not from a reread.
		view.update(entity);

		_passengerService.update(entity);

		PassengerView result = new PassengerView(entity);

		return ObjMsgResponse.OK(result);
	}

	/**
	 * Runs the usual login, admin and existence checks but then returns a failure in every case,
	 * so no passenger is ever removed here.
	 */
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

		Passenger4UserEntity entity = this._passengerService.get(id);
		if (entity == null) {
			return ObjMsgResponse.FAIL("entity不存在");
		}

		return ObjMsgResponse.FAIL("目前不支持删除");
	}

	public MsgResponse audit(Long id, PassengerView view, String token) {
		ObjMsgResponse msg = ObjMsgResponse.OK("");

		SysUserEntity user = userService.getUserByToken(token);
		if (!BaseController.checkLogin(user, msg)) {
			return msg;
		}

		MsgResponse check = RoleSecurityUtil.checkAdminRole(user);
		if (!check.checkOK()) {
			return check;
		}

		Passenger4UserEntity entity = this._passengerService.get(id);
		if (entity == null) {
			return ObjMsgResponse.FAIL("乘客不存在");
		}
		// Status 1 or -1 counts as already audited and cannot be changed; null or any other value
		// (for example 0) lets the audit proceed.
		if (entity.getAuditStatus() != null && (entity.getAuditStatus() == 1 || entity.getAuditStatus() == -1)) {
			return ObjMsgResponse.FAIL("司机已经审核");
		}

		// The new status is taken from the view without validation, so whatever value the client
		// sends is stored. The audit time is epoch milliseconds, and the auditor is the token's
		// user.
		entity.setAuditStatus(view.getAuditStatus());
		entity.setAuditTime(System.currentTimeMillis());
		entity.setAuditUserid(user.getId());
		entity.setReson(view.getReson());

		_passengerService.update(entity);

		return ObjMsgResponse.OK(new PassengerView(entity));

	}



}
