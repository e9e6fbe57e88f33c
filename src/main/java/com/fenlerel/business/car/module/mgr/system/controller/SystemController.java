/*
 * Exposes system records over JSON REST under /bluescar/system: detail by id, a paged list
 * filtered by a SystemView, and an update by id. Each handler checks its inputs and returns a FAIL
 * response when they are bad. Otherwise it passes the Authorization header token and its arguments
 * to SystemInfoLogic, whose response it returns as is.
 */
package com.fenlerel.business.car.module.mgr.system.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.system.logic.SystemInfoLogic;
import com.fenlerel.business.car.module.mgr.system.view.SystemView;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.annotation.NettyController;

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

import org.jboss.resteasy.spi.HttpRequest;

@NettyController
@Path(value = "/bluescar/system")
@Produces(MediaType.APPLICATION_JSON)
public class SystemController extends BaseController {
	
	@Inject
	private SystemInfoLogic _systemLogic;
	
	@Path("/{id}/detail")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse detail(
    		@HeaderParam("Authorization") String token,
    		@Context HttpRequest request,
    		@PathParam(value = "id") Long id) {
        // A null id gets the parameter-error FAIL response without reaching the logic layer.
        if (id == null) {
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        
		return _systemLogic.detail(id, token);
    }
	
	@Path("/lists")
	@POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse lists(
    		@HeaderParam("Authorization") String token,
    		@QueryParam("pageNum") Integer pageNum,
    		@QueryParam(value = "limit") Integer limit,
    		@Context HttpRequest request, 
	        String dataJson) {
		
		// fastjson parses the raw body; when parsing yields null, the request fails before the
		// paging defaults apply.
		SystemView view = JSONObject.parseObject(dataJson, SystemView.class);
		if(view == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		// Absent query parameters default to page 1 with 10 rows, so a POST with only a filter
		// body lists the first ten.
		if (pageNum == null) {
            pageNum = 1;
        }
        if (limit == null) {
            limit = 10;
        }
        
        return _systemLogic.lists(view, pageNum, limit, token);
	}
	/**
	 * 更新
	 */
	@Path("/{id}/update")
	@PUT
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse update(
    		@HeaderParam("Authorization") String token,
    		@PathParam(value = "id") Long id,
    		@Context HttpRequest request, 
	        String dataJson) {
		
		// Both the parsed body and the path id must be present; only then do the id and view go to
		// the logic layer together with the token.
		SystemView view = JSONObject.parseObject(dataJson, SystemView.class);
		if(view == null || id == null) {
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		
		return _systemLogic.update(id, view, token);
	}
	
}
