/*
 * Serves the passenger side of the WeChat app. Each public method resolves the caller's WeChat
 * user from a token, then looks up the passenger record bound to that user's id. info creates a
 * default passenger on its first call. update either registers a passenger after validating name,
 * telephone and department, or applies the view's edits to the existing one. logout clears the
 * token, and ping reports the current trip and its driver. The class keeps no per-request state;
 * every read and write goes through the injected services.
 */
package com.fenlerel.business.car.module.wechat.logic;

import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.fenlerel.business.car.module.mgr.deparment.service.IDepartmentService;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.mgr.passenger.view.PassengerPingView;
import com.fenlerel.business.car.module.mgr.passenger.view.PassengerView;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.mumu.walnut.basicservice.module.user.service.IWeixinUserService;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class WechatAppPassengerLogic {
	private static final Logger logger = LoggerFactory.getLogger(WechatAppPassengerLogic.class);
	@Inject
	private IWeixinUserService weixinUserService;
	@Inject
	private IPassengerService passengerService;
	@Inject
	private IDriverService driverService;
	@Inject
	private ITravelService travelService;

	/**
	 * Used only in update, to confirm that a new passenger's department exists.
	 */
	@Inject
	IDepartmentService _departmentService;

	/**
	 * Returns the caller's passenger view; when no passenger exists yet, one is built from the
	 * WeChat profile with nstatus and auditStatus 0, and the nickname serves as both name and
	 * nickName.
	 */
	public MsgResponse info(String token) {
		WeixinUserInfoEntity weixinUser = weixinUserService.getUserByToken(token);
		if (weixinUser == null) {
			return ObjMsgResponse.FAIL("微信用户不存在");
		}
		Passenger4UserEntity passenger = passengerService.getPassengerByWeixin(weixinUser.getId());
		if (passenger == null) {
			// interned so that first calls of one user share one lock; the passenger is looked up
			// again inside it
			synchronized ((weixinUser.getId() + "").intern()) {
				passenger = passengerService.getPassengerByWeixin(weixinUser.getId());
				if (passenger == null) {
					passenger = new Passenger4UserEntity();
					passenger.setUserId(weixinUser.getId());
					passenger.setUserType(UserTypeEnum.weixin.getIndex());
					passenger.setNickName(weixinUser.getNickName());
					passenger.setName(weixinUser.getNickName());
					passenger.setHeadImg(weixinUser.getHeadimgurl());
					passenger.setName(weixinUser.getNickName());
					passenger.setProvince(weixinUser.getProvince());
					passenger.setCity(weixinUser.getCity());
					passenger.setNstatus(0);
					passenger.setAuditStatus(0);
					passenger.setCreateTime(System.currentTimeMillis());
					passengerService.add(passenger);
				}
			}
		}

		return ObjMsgResponse.OK(PassengerView.copy2View(passenger));
	}

	/**
	 * The passenger must exist before the token is cleaned, so an unknown passenger keeps a valid
	 * token; the returned view comes from the record read before cleanup.
	 */
	public MsgResponse logout(String token) {
		WeixinUserInfoEntity weixinUser = weixinUserService.getUserByToken(token);
		if (weixinUser == null) {
			return ObjMsgResponse.FAIL("微信用户不存在");
		}
		Passenger4UserEntity passenger = passengerService.getPassengerByWeixin(weixinUser.getId());
		if (passenger == null) {
			return ObjMsgResponse.FAIL("用户不存在");
		}
		weixinUserService.cleanToken(token);
		PassengerView view = PassengerView.copy2View(passenger);
		return ObjMsgResponse.OK(view);
	}

	/**
	 * Only the create path requires name, telephone and a department id that the department
	 * service can resolve; an existing passenger skips these checks and just receives the view's
	 * changes.
	 */
	public MsgResponse update(String token, PassengerView view) {
		WeixinUserInfoEntity weixinUser = weixinUserService.getUserByToken(token);
		if (weixinUser == null) {
			return ObjMsgResponse.FAIL("微信用户不存在");
		}
		Passenger4UserEntity passenger = passengerService.getPassengerByWeixin(weixinUser.getId());
		if (passenger == null) {
			if (StringUtils.isEmpty(view.getName())) {
				return ObjMsgResponse.FAIL("请输入名称");
			} else if (StringUtils.isEmpty(view.getTelephone())) {
				return ObjMsgResponse.FAIL("请输入电话");
			} else if (view.getDepartmentId() == null) {
				return ObjMsgResponse.FAIL("请选择部门");
			}
			DepartmentEntity departmentEntity = _departmentService.get(view.getDepartmentId());
			if (departmentEntity==null) {
				return ObjMsgResponse.FAIL("请选择部门");
			}

			// copy2Save supplies the remaining fields, after which the identity, profile, status
			// and creation fields are overwritten from the WeChat user and the validated view
			// values.
			passenger = view.copy2Save();
			passenger.setUserId(weixinUser.getId());
			passenger.setUserType(UserTypeEnum.weixin.getIndex());
			passenger.setNickName(weixinUser.getNickName());
			passenger.setName(view.getName());
			if (StringUtils.isEmpty(passenger.getName()))
				passenger.setName(weixinUser.getNickName());
			passenger.setHeadImg(weixinUser.getHeadimgurl());
			passenger.setProvince(weixinUser.getProvince());
			passenger.setCity(weixinUser.getCity());
			passenger.setNstatus(0);
			passenger.setAuditStatus(0);
			passenger.setCreateTime(System.currentTimeMillis());
			passenger.setTelephone(view.getTelephone());
			passenger.setDepartmentId(view.getDepartmentId());
			// The response is built from the object add returns, cast back to the passenger type,
			// rather than from the object passed in.
			passenger = (Passenger4UserEntity) passengerService.add(passenger);
		} else {
			view.update(passenger);
			passengerService.update(passenger);
		}

		return ObjMsgResponse.OK(PassengerView.copy2View(passenger));
	}

	/**
	 * Every early exit still answers OK with an empty PassengerPingView; the trip is read only for
	 * a passenger whose auditStatus is 1 and whose isTravel flag is 1.
	 */
	public MsgResponse ping(String token) {
		PassengerPingView result = new PassengerPingView();
		WeixinUserInfoEntity weixinUser = weixinUserService.getUserByToken(token);
		if (weixinUser == null) {
			return ObjMsgResponse.OK(result);
		}
		Passenger4UserEntity passenger = passengerService.getPassengerByWeixin(weixinUser.getId());
		if (passenger == null) {
			return ObjMsgResponse.OK(result);
		} else if (passenger.getAuditStatus() == null || passenger.getAuditStatus() != 1) {
			return ObjMsgResponse.OK(result);
		} else if (passenger.getIsTravel() == null || passenger.getIsTravel() != 1) {
			return ObjMsgResponse.OK(result);
		}
		TravelEntity travel = passenger.getTravel();
		// a travel without a driver is cancelled after five minutes
		if ((travel.getDriverId() == null || travel.getDriverId() <= 0)
				&& travel.getCreateTime() + TimeUnit.MINUTES.toMillis(5) < System.currentTimeMillis()) {
			// For example, a trip created at time t with no driver and polled at t plus six
			// minutes gets endTime now and nstatus -1, and the passenger's isTravel becomes 0 and
			// travelId -1; the response carries the cancelled trip without a driver.
			travel.setEndTime(System.currentTimeMillis());
			travel.setNstatus(-1);
			travelService.update(travel);
			passenger.setIsTravel(0);
			passenger.setTravelId(-1L);
			passengerService.update(passenger);
			result.setTravel(TravelView.copy2View(travel));
			return ObjMsgResponse.OK(result);
		}
		// A trip younger than five minutes is returned even without a driver; any non-null
		// driverId, including zero or negative, is looked up, and the driver is attached only if
		// the service finds one.
		result.setTravel(TravelView.copy2View(travel));
		Long driverId = travel.getDriverId();
		if (driverId != null) {
			UserCarDriverEntity driver = driverService.get(driverId);
			if (driver != null) {
				result.setDriver(DriverView.copy2View(driver));
			}
		}
		return ObjMsgResponse.OK(result);
	}
}
