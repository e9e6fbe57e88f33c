/*
 * Read-only endpoints under /bluescar/driver/worklog for driver work logs: a single entry by id,
 * and a paged list filtered by a JSON body. Both take the token from the Authorization header and
 * pass it to DriverWorklogLogic along with the checked parameters, which is left to enforce login.
 */
package com.fenlerel.business.car.module.mgr.driver.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.driver.logic.DriverWorklogLogic;
import com.fenlerel.business.car.module.mgr.driver.view.DriverWorklogView;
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
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;

/***
 * 司机工作日志controller
 */
@NettyController
@Path("/bluescar/driver/worklog")
@Produces(MediaType.APPLICATION_JSON)
public class DriverWorklogController extends BaseController {

	@Inject
	private DriverWorklogLogic _driverWorklogLogic;

	@Path("/{id}/detail")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse detail(@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
							  @Context HttpRequest request, @PathParam("id") Long id) {
		// A missing or unreadable path id is rejected before calling the logic layer.
		if (id == null) {
			return MsgResponse.FAIL("请求参数错误");
		}
		return _driverWorklogLogic.detail(id, token);
	}

	@Path("/lists")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse lists(@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                             @QueryParam("pageNum") Integer pageNum,
                             @QueryParam("limit") Integer limit,
                             @Context HttpRequest request, String dataJson) {
		// A body that parses to null is rejected; otherwise the view acts as the list filter.
		DriverWorklogView view = JSONObject.parseObject(dataJson, DriverWorklogView.class);
		if (view == null) {
			return MsgResponse.FAIL("请求参数错误");
		}
		// Missing paging parameters default to page 1 and 10 rows, with pages counted from 1.
		if (pageNum == null) {
			pageNum = 1;
		}
		if (limit == null) {
			limit = 10;
		}
		return _driverWorklogLogic.lists(view, pageNum, limit, token);
	}

}
