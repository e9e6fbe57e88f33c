/*
 * Endpoints under /bluescar/app/driver/worklog for the driver app to report going to work or
 * resting, and to read its work log pages. Each one only requires a non-empty Authorization token
 * and then delegates to AppDriverWorklogLogic. The logic layer resolves the token to a driver and
 * builds the response, which is returned unchanged.
 */
package com.fenlerel.business.car.module.driverApp.controller;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.driverApp.logic.AppDriverWorklogLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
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

@NettyController
@Path("/bluescar/app/driver/worklog")
@Produces(MediaType.APPLICATION_JSON)
public class AppDriverWorklogController extends BaseController {

    @Inject
    private AppDriverWorklogLogic _appDriverWorklogLogic;

    @Path("/work")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse work(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        // The state change is done entirely by driverWork; the controller sends only the token.
        return this._appDriverWorklogLogic.driverWork(token);
    }

    @Path("/rest")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse rest(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        // Same as work but calls driverRest.
        return this._appDriverWorklogLogic.driverRest(token);
    }

    @Path("/logs")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse logs(@HeaderParam("Authorization") String token,
                            @QueryParam("pageNum") Integer pageNum,
                            @QueryParam("limit") Integer limit,
                            @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        // Missing paging values default to page 1 with 10 rows. Values that are given, including
        // zero or negative ones, are passed on unchecked.
        if(pageNum==null){
            pageNum=1;
        }
        if(limit==null){
            limit=10;
        }

        // The argument order here is page, limit, token, unlike the travel controller, which
        // passes the token first.
        return this._appDriverWorklogLogic.workLogs(pageNum,limit,token);
    }

}
