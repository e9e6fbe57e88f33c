/*
 * Serves the passenger profile endpoints for DingTalk users: info, update, logout and a ping.
 * Every handler follows the same sequence. It rejects an empty Authorization header, resolves the
 * header to a DingTalkUserInfoEntity through getUserByToken, and then hands that entity to
 * AppPassengerLogic. An empty header gets a plain failure with no code. A token that resolves to
 * no user gets AppConstant.TOKEN_ERROR instead, so the two cases reach the client with different
 * codes.
 */
package com.fenlerel.business.car.module.taobao.controller;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.mgr.passenger.view.PassengerView;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.fenlerel.business.car.service.logic.AppPassengerLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.annotation.NettyController;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/dingtalkCar/app/passenger")
@Produces(MediaType.APPLICATION_JSON)
public class DingTalkPassengerController extends BaseController {

	protected static final Logger logger = LoggerFactory.getLogger(DingTalkPassengerController.class);
	/**
	 * Both collaborators are field-injected by Guice, so they stay null if the controller is built
	 * with new outside the injector.
	 */
	@Inject
	private AppPassengerLogic _appPassengerLogic;
	@Inject
	IDingTalkUserInfoLogic _dingTalkUserLogic;

	@Path("/info")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse info(@HeaderParam("Authorization") String token, @Context HttpRequest request) {
		// The empty check comes first so that a blank header never reaches the user lookup;
		// StringUtils.isEmpty treats null and "" alike.
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		DingTalkUserInfoEntity dingTalkUser = _dingTalkUserLogic.getUserByToken(token);
		if (dingTalkUser == null) {
			return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "钉钉用户未登陆");
		}
		// The logic layer receives the resolved user, never the raw token, so each downstream call
		// already has an authenticated identity.
		return _appPassengerLogic.info(dingTalkUser);
	}

	@Path("/update")
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse update(@Context HttpRequest request, @HeaderParam("Authorization") String token, PassengerView view) {
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		// Name and telephone must be non-empty and departmentId non-null. These body checks run
		// before the token lookup, so a bad body never costs a user query; a body that parses to
		// null fails here too.
		if (view == null || StringUtils.isEmpty(view.getName()) 
				|| StringUtils.isEmpty(view.getTelephone()) 
				|| view.getDepartmentId() == null) {
			return ObjMsgResponse.FAIL("数据参数错误");
		}
		DingTalkUserInfoEntity dingTalkUser = _dingTalkUserLogic.getUserByToken(token);
		if (dingTalkUser == null) {
			return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "钉钉用户未登陆");
		}
		// The view is passed unchanged; only the three fields checked above are guaranteed
		// present.
		return _appPassengerLogic.update(dingTalkUser, view);
	}

	@Path("/logout")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse logout(@HeaderParam("Authorization") String token, @Context HttpRequest request) {
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		DingTalkUserInfoEntity dingTalkUser = _dingTalkUserLogic.getUserByToken(token);
		if (dingTalkUser == null) {
			return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "钉钉用户未登陆");
		}
		// Logout needs a token that still resolves to a user; an unknown token gets TOKEN_ERROR
		// rather than a silent success.
		return _appPassengerLogic.logout(dingTalkUser);
	}
	
	@Path("/ping")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse ping(@HeaderParam("Authorization") String token, @Context HttpRequest request) {
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		DingTalkUserInfoEntity dingTalkUser = _dingTalkUserLogic.getUserByToken(token);
		if (dingTalkUser == null) {
			return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "钉钉用户未登陆");
		}
		// Ping runs the full token lookup, so a success also tells the client that the token still
		// maps to a user.
		return _appPassengerLogic.ping(dingTalkUser);
	}
}
