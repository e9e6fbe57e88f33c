/*
 * REST endpoints under /bluescar/driver for reading, listing, creating, updating, deleting,
 * auditing, assigning a car to, and resetting the password of drivers. Each handler takes the
 * token from the Authorization header and, where there is a body, parses it with fastjson into a
 * DriverView. It then rejects missing ids, bodies that parse to null or missing required fields
 * with a FAIL response before calling DriverLogic. Login and role checks are left to DriverLogic,
 * which receives the token.
 */
package com.fenlerel.business.car.module.mgr.driver.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.driver.logic.DriverLogic;
import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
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
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;

/***
 * 司机controller
 */
@NettyController
@Path("/bluescar/driver")
@Produces(MediaType.APPLICATION_JSON)
public class DriverController extends BaseController {

	@Inject
	private DriverLogic _driverLogic;

	@Path("/{id}/detail")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse detail(@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
							  @Context HttpRequest request, @PathParam("id") Long id) {
		// A path id that is absent or cannot be read as a Long is rejected before the logic layer
		// runs.
		if (id == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		return _driverLogic.detail(id, token);
	}

	@Path("/lists")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse lists(@HeaderParam(HttpHeaders.AUTHORIZATION) String token, @QueryParam("pageNum") Integer pageNum,
							 @QueryParam("limit") Integer limit, @Context HttpRequest request, String dataJson) {
		// A body that parses to null is rejected; the parsed view serves as the list filter.
		DriverView view = JSONObject.parseObject(dataJson, DriverView.class);
		if (view == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		// Paging defaults are page 1 and 10 rows when the query parameters are absent, so pages
		// are counted from 1 at this layer.
		if (pageNum == null) {
			pageNum = 1;
		}
		if (limit == null) {
			limit = 10;
		}
		return _driverLogic.lists(view, pageNum, limit, token);
	}

	@Path("/save")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse save(@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
							@Context HttpRequest request, String dataJson) {
		DriverView view = JSONObject.parseObject(dataJson, DriverView.class);
		if (view == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		// Only save runs beanValidator on the view here; update passes its view to the logic layer
		// without it.
		MsgResponse response = beanValidator(view);
		if (!response.checkOK()) {
			return response;
		}
		return _driverLogic.save(view, token);
	}

	@Path("/{id}/update")
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse update(@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
							  @PathParam("id") Long id, @Context HttpRequest request, String dataJson) {
		DriverView view = JSONObject.parseObject(dataJson, DriverView.class);
		if (view == null || id == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		return _driverLogic.update(id, view, token);
	}

	@Path("/{id}/delete")
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse delete(@HeaderParam(HttpHeaders.AUTHORIZATION) String token, @PathParam("id") Long id, @Context HttpRequest request) {
		if (id == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}

		return _driverLogic.delete(id, token);
	}

	@Path("/{id}/audit")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse audit(@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
							  @Context HttpRequest request, @PathParam("id") Long id, String dataJson) {
		DriverView param = JSONObject.parseObject(dataJson, DriverView.class);
		if (param == null || id == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}

		// An audit status is required, and a status of -1 also needs a non-empty reson: for
		// example -1 with an empty reson fails, while 1 with no reson passes.
		if (param.getAuditStatus() == null ||
				(param.getAuditStatus() == -1 && StringUtils.isEmpty(param.getReson()))) {
			return ObjMsgResponse.FAIL("审核信息错误");
		}

		return _driverLogic.audit(id, param, token);
	}

	@Path("/{id}/distribute")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse distribute(@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
			@Context HttpRequest request, @PathParam("id") Long id, String dataJson) {
		DriverView param = JSONObject.parseObject(dataJson, DriverView.class);
		if (param == null || id == null) {
			return MsgResponse.FAIL("请求参数错误");
		}

		// Assigning a driver requires a car id in the body; the driver id comes from the path.
		if (param.getCarId() == null) {
			return MsgResponse.FAIL("车辆信息错误");
		}

		return _driverLogic.distribute(id, param, token);
	}

	@Path("/{id}/resetPasswd")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse resetPasswd(@HeaderParam(HttpHeaders.AUTHORIZATION) String token, @Context HttpRequest request,
                                  @PathParam("id") Long id, String dataJson) {
		DriverView view = JSONObject.parseObject(dataJson, DriverView.class);
        if (view == null || id == null) {
            return MsgResponse.FAIL("请求参数错误");
        }

        // The path id overwrites any id in the body, so the password reset always targets the
        // driver named in the URL.
        view.setId(id);
		return _driverLogic.resetPasswd(view, token);
	}

}
