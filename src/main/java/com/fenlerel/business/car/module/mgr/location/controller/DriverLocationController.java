/*
 * Exposes driver-location endpoints under /bluescar/driverLocation that return JSON. Each endpoint
 * checks its input and then delegates to DriverLocationLogic, passing the raw Authorization header
 * along as the token. Authorization is not checked in this class.
 */
package com.fenlerel.business.car.module.mgr.location.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.location.logic.DriverLocationLogic;
import com.fenlerel.business.car.module.mgr.location.view.DriverLocationView;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.my.mycommon.annotation.NettyController;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;

@NettyController
@Path("/bluescar/driverLocation")
@Produces({"application/json"})
public class DriverLocationController extends BaseController {

	@Inject
	private DriverLocationLogic _driverLocationLogic;

	
	@Path("/{id}/detail")
	@GET
	@Produces({"application/json"})
	public MsgResponse detail(@HeaderParam("Authorization") String token, @Context HttpRequest request, @PathParam("id") Long id) {
		// Returns a failure response when no id is present, without calling the logic layer.
		if (id == null) {
			return MsgResponse.FAIL("请求参数错误");
		}
		return _driverLocationLogic.detail(id, token);
	}

	@Path("/lists")
	@POST
	@Produces({"application/json"})
	public MsgResponse lists(@HeaderParam("Authorization") String token, @QueryParam("pageNum") Integer pageNum,
							 @QueryParam("limit") Integer limit, @Context HttpRequest request, String dataJson) {
		// fastjson maps the request body onto DriverLocationView, and a result of null is
		// rejected.
		DriverLocationView view = JSONObject.parseObject(dataJson, DriverLocationView.class);
		if (view == null) {
			return MsgResponse.FAIL("请求参数错误");
		}
		// A missing pageNum defaults to the first page, and a missing limit defaults to 10 rows.
		if (pageNum == null) {
			pageNum = 1;
		}
		if (limit == null) {
			limit = 10;
		}

		return _driverLocationLogic.lists(view, pageNum, limit, token);
	}
}
