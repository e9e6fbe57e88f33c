/*
 * Exposes travel administration over REST under /bluescar/travel, returning JSON. Most endpoints
 * parse the request body with fastjson into a TravelView, reject a body that yields null, fill in
 * page defaults, and hand off to TravelLogic with the Authorization header token, leaving
 * authentication to that logic. distribute instead resolves and checks the user here and passes it
 * to DriverDispatchTravelLogic. download takes its token from a query parameter and answers with a
 * file stream on success or a small code/msg map on failure, both with HTTP 200.
 */
package com.fenlerel.business.car.module.mgr.travel.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.driverApp.logic.DriverDispatchTravelLogic;
import com.fenlerel.business.car.module.mgr.travel.logic.TravelLogic;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.annotation.NettyController;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/bluescar/travel")
@Produces(MediaType.APPLICATION_JSON)
public class TravelController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(TravelController.class);

    @Inject
    private TravelLogic _travelLogic;

    @Inject
	private ISysUserService _sysUserService;

    @Inject
    DriverDispatchTravelLogic _dispatchLogic;

    @Path("/{id}/detail")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse detail(@HeaderParam("Authorization") String token, @Context HttpRequest request, @PathParam("id") Long id){
        // The id is checked before any logic call; the token is checked later, in
        // TravelLogic.detail.
        if(id == null){
            return ObjMsgResponse.FAIL("请求参数错误");
        }

        return _travelLogic.detail(id, token);
    }

    @Path("/lists")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse lists(@HeaderParam("Authorization") String token, @QueryParam("pageNum") Integer pageNum, @QueryParam("limit") Integer limit, @Context HttpRequest request, String dataJson){
        // A body that parses to null is rejected, and fields missing from the JSON simply stay
        // null in the view.
        TravelView view = JSONObject.parseObject(dataJson, TravelView.class);
        if(view == null) return ObjMsgResponse.FAIL("请求参数错误");
        // Pages count from 1, so with no query parameters the first 10 items are requested.
        if(pageNum == null){
            pageNum = 1;
        }
        if(limit == null){
            limit = 10;
        }

        return _travelLogic.lists(view,pageNum, limit, token);
    }

    @Path("/getTravelPath")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getTravelPath(@HeaderParam("Authorization") String token, @QueryParam("pageNum") Integer pageNum, @QueryParam("limit") Integer limit, @Context HttpRequest request, String dataJson){
        TravelView view = JSONObject.parseObject(dataJson, TravelView.class);
        if(view == null) return ObjMsgResponse.FAIL("请求参数错误");
        // Uses the same defaults as lists: page 1 with 10 items.
        if(pageNum == null){
            pageNum = 1;
        }
        if(limit == null){
            limit = 10;
        }

        return _travelLogic.getTravelPath(view,pageNum, limit, token);
    }

    @Path("/cancel")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse cancel(@HeaderParam("Authorization") String token, @Context HttpRequest request, String dataJson){
        TravelView view = JSONObject.parseObject(dataJson, TravelView.class);
        if(view == null) return ObjMsgResponse.FAIL("请求参数错误");

        // Only the id from the body is used, and a missing id is passed on as null.
        return _travelLogic.cancelTravel(view.getId(), token);
    }

    @Path("/{id}/route")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse route(@HeaderParam("Authorization") String token, @Context HttpRequest request, @PathParam("id") Long id){
        if(id == null){
            return ObjMsgResponse.FAIL("请求参数错误");
        }

        return _travelLogic.route(id, token);
    }

    /**
     * 调度 行程
     */
    @Path("/{travelId}/distribute")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse distribute(@HeaderParam("Authorization") String token, @PathParam("travelId") Long travelId, @Context HttpRequest request, String dataJson) {
        TravelView view = JSONObject.parseObject(dataJson, TravelView.class);
        // Input is validated before the token lookup, so malformed requests fail without touching
        // the user service.
        if(view == null || travelId == null) return ObjMsgResponse.FAIL("请求参数错误");

        if(view.getDriverId() == null){
            return ObjMsgResponse.FAIL("数据参数错误");
        }
        ObjMsgResponse msg = ObjMsgResponse.OK("");
        SysUserEntity user = _sysUserService.getUserByToken(token);
        // Login is checked here, unlike in the other endpoints, because the dispatch logic
        // receives the user object rather than the token.
        if(!BaseController.checkLogin(user, msg)) return msg;

        return _dispatchLogic.distribute(travelId, view, user);
    }

    @POST
    @Path("download")
    @Produces(MediaType.APPLICATION_JSON)
    public Response download(@QueryParam("Authorization") String token, @Context HttpRequest request,
                             @Context HttpResponse response, String dataJson) throws Exception{

        // Errors are reported inside this map with code -1 rather than through the HTTP status;
        // code 0 marks success.
        Map<String,Object> result = Maps.newHashMap();
        result.put("code", 0L);

        try{

            // Only emptiness is checked here; whether the token is valid is left to
            // TravelLogic.download.
            if(StringUtils.isEmpty(token)){
                result.put("code", -1L);
                result.put("msg", "请求参数错误");
                return Response.ok(result).build();
            }

            // An empty or malformed body makes this line or the next ones throw, and the catch
            // below turns that into a code -1 reply. Absent keys give null times.
            JSONObject jsonObject = JSONObject.parseObject(dataJson);
            Long startTime = jsonObject.getLong("startTime");
            Long endTime = jsonObject.getLong("endTime");

            logger.info("download start");

            ObjMsgResponse res = _travelLogic.download(token, startTime, endTime);

            // The response entity is whatever the logic put in data, sent as a raw byte stream.
            // The header below encodes the file name in the platform charset and maps each byte to
            // one ISO-8859-1 character, so the bytes pass through the header intact.
            Response.ResponseBuilder rs = Response.ok(res.getData(), "application/octet-stream");
            // 指定下载后默认的文件名
            rs.header("Content-Disposition", "attachment; filename=" + new String("行程数据.csv".getBytes(), "ISO8859-1"));

            logger.info("download end");

            return rs.build();
        }catch(Exception e){
            // Any exception, including a failed parse or an error in the logic, ends here, and its
            // message, which may be null, becomes msg.
            result.put("code", -1);
            result.put("msg", e.getMessage());
            return Response.ok(result).build();
        }
    }

}
