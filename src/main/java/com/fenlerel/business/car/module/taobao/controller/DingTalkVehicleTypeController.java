/*
 * Lists the vehicle types a DingTalk passenger can book for a given use-car time. The types
 * endpoint goes through two gates first: the token must resolve to a DingTalk user, and that
 * user's id must map to a Passenger4UserEntity through IPassengerService. Only then does it ask
 * AppVehicleTypeLogic for the usable types. Any exception along the way is logged and turned into
 * a failure with code -100.
 */
package com.fenlerel.business.car.module.taobao.controller;

import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.driverApp.logic.DriverDispatchTravelLogic;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.mgr.vehicle.service.IVehicleTypeService;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.fenlerel.business.car.service.logic.AppVehicleTypeLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.my.mycommon.annotation.NettyController;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/dingtalkCar/app/vehicletype")
@Produces(MediaType.APPLICATION_JSON)
public class DingTalkVehicleTypeController {

	protected static final Logger logger = LoggerFactory.getLogger(DingTalkVehicleTypeController.class);
	@Inject
	private AppVehicleTypeLogic appVehicleTypeLogic;
	@Inject
	private IDingTalkUserInfoLogic _dingTalkUserLogic;
	@Inject
	private IPassengerService passengerService;
	@Inject
	IVehicleTypeService vehicleTypeService;
	@Inject
	DriverDispatchTravelLogic _dispatchLogic;
	
	
	@Path("/types")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse types(@Context HttpRequest request, @QueryParam("useCarTime") Long useCarTime, @HeaderParam("Authorization") String token) {
		// The try covers the lookups as well as the type query, so a failing service call becomes
		// a logged -100 response rather than propagating to the framework.
		try {
			if (StringUtils.isEmpty(token)) {
				return MsgResponse.FAIL("请求参数错误");
			}
			DingTalkUserInfoEntity dingTalkUser = _dingTalkUserLogic.getUserByToken(token);
			if (dingTalkUser == null) {
				return MsgResponse.FAIL(AppConstant.TOKEN_ERROR, "用户不存在");
			}
			// The DingTalk user must also have a linked passenger record. A missing record fails
			// with code -1, which is separate from the TOKEN_ERROR returned for an unknown token.
			Passenger4UserEntity passenger = passengerService.getPassengerByDingTalk(dingTalkUser.getId());
			if (passenger ==null) {
				return MsgResponse.FAIL(-1l, "用户不存在");
			}
			// useCarTime is an optional query parameter and is forwarded as is, possibly null. The
			// passenger found above only gates access and is not passed on.
			return appVehicleTypeLogic.getCanUsedTypes(useCarTime);
		} catch (Exception e) {
			// The full exception is logged with its stack trace; the client sees only the generic
			// -100 message.
			logger.error(e.getMessage(), e);
			return MsgResponse.FAIL(-100l,"服务器异常");
		}
	}
}
