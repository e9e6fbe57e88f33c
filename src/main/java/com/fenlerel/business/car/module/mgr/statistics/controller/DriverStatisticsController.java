/*
 * Exposes driver statistics over REST under /bluescar/driver/statistics. Each endpoint checks or
 * defaults its inputs, then passes the view and the Authorization header token to
 * DriverStatisticsLogic, whose MsgResponse is returned as is. Request bodies arrive as raw JSON
 * strings and are parsed with fastjson into DriverStatisticsView.
 */
package com.fenlerel.business.car.module.mgr.statistics.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.statistics.logic.DriverStatisticsLogic;
import com.fenlerel.business.car.module.mgr.statistics.view.DriverStatisticsView;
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
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;

@NettyController
@Path("/bluescar/driver/statistics")
@Produces(MediaType.APPLICATION_JSON)
public class DriverStatisticsController extends BaseController
{

    /**
     * Supplied by Guice field injection, so it is null if the controller is built without the
     * injector.
     */
    @Inject
    private DriverStatisticsLogic _driverStatisticsLogic;

    @GET
    @Path("/{id}/detail")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse detail(
            @HeaderParam("Authorization")
                    String token,
            @Context
                    HttpRequest request,
            @PathParam("id")
                    Long id
    )
    {
        // Guards against a missing id before calling the logic; the token is passed on without any
        // check here.
        if (id == null) return MsgResponse.FAIL("请求参数错误");
        return _driverStatisticsLogic.detail(id, token);
    }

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
        // A body that parses to null yields the parameter-error response on the next line.
        DriverStatisticsView view = JSONObject.parseObject(dataJson, DriverStatisticsView.class);
        if (view == null) return MsgResponse.FAIL("请求参数错误");
        // Missing paging values default to page 1 and 10 rows; supplied values are not
        // range-checked, so 0 or negatives reach the logic unchanged.
        if (pageNum == null) pageNum = 1;
        if (limit == null) limit = 10;

        return _driverStatisticsLogic.lists(view, pageNum, limit, token);
    }


    @POST
    @Path("/report")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse report(
            @HeaderParam("Authorization")
                    String token,
            @Context
                    HttpRequest request,
            String dataJson
    )
    {
        DriverStatisticsView view = JSONObject.parseObject(dataJson, DriverStatisticsView.class);
        // Unlike detail and lists, report also rejects a missing or empty token.
        if (view == null || StringUtils.isEmpty(token)) return MsgResponse.FAIL("请求参数错误");
        // A missing report type falls back to "day" before the driver check, so only the driver id
        // can fail here.
        if(StringUtils.isEmpty(view.getType())) view.setType("day");
        if(view.getDriverId() == null) return MsgResponse.FAIL("司机错误");
        return _driverStatisticsLogic.report(view, token);
    }
}
