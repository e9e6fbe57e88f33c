/*
 * Exposes user management as JSON endpoints under /bluescar/user. Each method rejects missing
 * required input with a fixed failure response, then passes the Authorization header token and the
 * parsed arguments to SysUserLogic. That logic performs the login checks, role checks and
 * persistence. Login is the one endpoint that takes no token, since it is where a token is
 * obtained.
 */
package com.fenlerel.business.car.module.mgr.user.controller;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.user.logic.SysUserLogic;
import com.fenlerel.business.car.module.mgr.user.view.UserView;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.annotation.NettyController;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;

@NettyController
@Path("/bluescar/user")
@Produces(MediaType.APPLICATION_JSON)
public class UserController extends BaseController {
	/**
	 * Injected by Guice; every endpoint delegates to it.
	 */
	@Inject
	private SysUserLogic _userLogic;

	@Path("/{id}/detail")
	@GET
	@Produces("application/json")
	public MsgResponse detail(@HeaderParam("Authorization") String token,
			@Context HttpRequest request,
			@PathParam("id") Long id) {
		if (id == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		return _userLogic.detail(id, token);
	}

	@Path("/lists")
	@POST
	@Produces("application/json")
	public MsgResponse lists(@HeaderParam("Authorization") String token,
			@QueryParam("pageNum") Integer pageNum,
			@QueryParam("limit") Integer limit,
			@Context HttpRequest request,
			UserView view) {
		if (view == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		// Missing paging values default to page 1 with 10 rows; the logic subtracts one, so
		// pageNum=3 reaches the service as 2.
		if (pageNum == null) {
			pageNum = 1;
		}
		if (limit == null) {
			limit = 10;
		}
		return _userLogic.lists(view, pageNum, limit, token);
	}

	@Path("/save")
	@POST
	@Produces("application/json")
	public MsgResponse save(@HeaderParam("Authorization") String token,
			@Context HttpRequest request,
			UserView view) {
		if (view == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		// When validation fails, its response is returned unchanged and the logic is never called.
		MsgResponse response = beanValidator(view);
		if (!response.checkOK()) {
			return response;
		}
		
		return _userLogic.save(view, token);
	}
	

	@Path("/{id}/update")
	@PUT
	@Produces("application/json")
	public MsgResponse update(@HeaderParam("Authorization") String token,
			@PathParam("id") Long id,
			@Context HttpRequest request,
			UserView view) {
		// Unlike save, no bean validation runs here; the path id, not any id in the body, selects
		// the row.
		if (view == null || id == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		return _userLogic.update(id, view, token);
	}

	@Path("/{id}/delete")
	@DELETE
	@Produces("application/json")
	public MsgResponse delete(@HeaderParam("Authorization") String token,
			@PathParam("id") Long id,
			@Context HttpRequest request) {
		if (id == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		
		return _userLogic.delete(id, token);
	}
	
	
	
	@Path("/login")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse login(
			@Context HttpRequest request,
			UserView view) {
		// Both fields must be non-empty, which lets the logic call equals on the password without
		// a null check.
		if (view == null || StringUtils.isEmpty(view.getTelephone()) || StringUtils.isEmpty(view.getPassword())) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		return _userLogic.login(view, view.getTelephone(), view.getPassword());
	}
	
}
