/*
 * Serves paged driver work statistics at /bluescar/driver/work/statistics/lists. The JSON body is
 * parsed with fastjson into DriverWorkStatisticsView, paging defaults are filled in, and the view,
 * page, limit and Authorization token go to DriverWorkStatisticsLogic, whose response is returned
 * directly.
 */
package com.fenlerel.business.car.module.mgr.statistics.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.statistics.logic.DriverWorkStatisticsLogic;
import com.fenlerel.business.car.module.mgr.statistics.view.DriverWorkStatisticsView;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.annotation.NettyController;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;

@NettyController
@Path("/bluescar/driver/work/statistics")
@Produces(MediaType.APPLICATION_JSON)
public class DriverWorkStatisticsController extends BaseController
{

    /**
     * Guice injects the logic object; no other state is kept on the controller.
     */
    @Inject
    private DriverWorkStatisticsLogic _driverWorkStatisticsLogic;

    @POST
    @Path("/lists")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse lists(
            @HeaderParam("Authorization")
                    String token,
            @QueryParam("pageNum")
                    Integer pageNum,
            @QueryParam("limit")
                    Integer limit,
            @Context
                    HttpRequest request,
            String dataJson
    )
    {
        DriverWorkStatisticsView view = JSONObject.parseObject(dataJson, DriverWorkStatisticsView.class);
        // A body that parses to null is rejected; the ObjMsgResponse result is returned through
        // the declared MsgResponse type.
        if (view == null) return ObjMsgResponse.FAIL("请求参数错误");
        // Defaults are page 1 and 10 rows; values given in the query are passed on without bounds
        // checks.
        if (pageNum == null) pageNum = 1;
        if (limit == null) limit = 10;
        // The token may be null or empty here, since no check is made before delegating.
        return _driverWorkStatisticsLogic.lists(view, pageNum, limit, token);
    }

}
