/*
 * Serves the WeChat passenger travel endpoints under /wechatcar/app/travel: history, current trip,
 * cancellation, booking submission and rating. Each handler resolves the Authorization header to a
 * WeixinUserInfoEntity through IWeixinUserService and delegates to the AppTravelLogic method of
 * the same name, returning its MsgResponse. The history, current and cancel handlers check the
 * token before the lookup. Submit looks the user up first, and comment validates its body and path
 * before the lookup, so which failure message a client sees depends on which check runs first.
 * Submit and comment parse their JSON body into a TravelView and check required fields here before
 * delegating.
 */
package com.fenlerel.business.car.module.wechat.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;
import com.fenlerel.business.car.service.logic.AppTravelLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.mumu.walnut.basicservice.module.user.service.IWeixinUserService;
import com.my.mycommon.annotation.NettyController;

import java.util.concurrent.TimeUnit;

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
@SuppressWarnings("all")
@Path("/wechatcar/app/travel")
@Produces({MediaType.APPLICATION_JSON})
public class WechatTravelController {

    @Inject
    private AppTravelLogic appTravelLogic;
    @Inject
    private IWeixinUserService weixinUserService;

    /**
     * 获取乘客的历史出行记录
     */
    @Path("/passenger/history")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse passengerHistory(@HeaderParam("Authorization") String token, @QueryParam("pageNum") Integer pageNum, @QueryParam("limit") Integer limit, @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        // Missing paging parameters default to page 1 with 10 rows; values supplied by the client
        // are forwarded as given.
        if(pageNum == null){
            pageNum = 1;
        }
        if(limit == null){
            limit = 10;
        }
        WeixinUserInfoEntity entity = this.weixinUserService.getUserByToken(token);
        if(entity == null){
            // This uses the TOKEN_ERROR code rather than the plain parameter failure, so the
            // client can tell an unrecognised token from a missing one.
            return MsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        return this.appTravelLogic.passengerHistory(entity, pageNum, limit);
    }

    /**
     * 获取乘客的正在进行中的出行记录
     */
    @Path("/passenger/current")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse passengerCurrent(@HeaderParam("Authorization") String token, @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        WeixinUserInfoEntity entity = this.weixinUserService.getUserByToken(token);
        if(entity == null){
            return MsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        return this.appTravelLogic.passengerCurrent(entity);
    }

    /**
     * 将正在进行中的出行记录更新为已取消状态
     */
    @Path("/passenger/cancle")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse passengerCancle(@HeaderParam("Authorization") String token, @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        WeixinUserInfoEntity entity = this.weixinUserService.getUserByToken(token);
        if(entity == null){
            return MsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        return this.appTravelLogic.passengerCancle(entity);
    }

    /**
     * 用户提交预约
     */
    @Path("/passenger/submit")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse passengerSubmit(@HeaderParam("Authorization") String token, @Context HttpRequest request, String dataJson){
        // The lookup runs before the token is tested for emptiness; that test comes later, in the
        // combined condition below.
        WeixinUserInfoEntity entity = this.weixinUserService.getUserByToken(token);
        if(entity == null){
            return MsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        TravelView view = JSONObject.parseObject(dataJson, TravelView.class);
        // A null view or an empty token falls through to the generic failure at the end rather
        // than the data-error message.
        if(!StringUtils.isEmpty(token) && view != null ){
            // Vehicle type, both addresses with their coordinates, and a passenger count above
            // zero are required; the bespoke time is optional here.
            if(view.getVehicleType() == null || StringUtils.isEmpty(view.getStartAddress()) ||
                    view.getStartLat() == null || view.getStartLng() == null ||
                    StringUtils.isEmpty(view.getEndAddress()) || view.getEndLat() == null ||
                    view.getEndLng() == null || view.getCustomerCount() == null || view.getCustomerCount() <= 0){
                return ObjMsgResponse.FAIL("数据参数错误");
            }else{
                long now = System.currentTimeMillis();
                // a booking time must lie more than 10 minutes ahead
                if(view.getBespokeTime() != null && view.getBespokeTime() > 1000 &&
                        view.getBespokeTime() <= now + 10 * TimeUnit.MINUTES.toMillis(1)){
                    return ObjMsgResponse.FAIL("预约时间参数错误");
                }
                return this.appTravelLogic.passengerSubmit(entity, view);
            }
        }
        return ObjMsgResponse.FAIL("参数错误");
    }

    /**
     * 乘客对出行进行评价
     */
    @Path("/passenger/{travelId}/comment")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse passengerComment(@HeaderParam("Authorization") String token,
                                            @PathParam("travelId") Long travelId,
                                            @Context HttpRequest request, String dataJson){
        // Parsing happens first; the user lookup runs only after the token, body, path id and
        // score have all passed.
        TravelView view = JSONObject.parseObject(dataJson, TravelView.class);
        if(!StringUtils.isEmpty(token) && view != null && travelId != null){
            // Any score above zero is accepted, and no upper bound is checked here.
            if(view.getScore() == null || view.getScore() <= 0){
                return ObjMsgResponse.FAIL("数据参数错误");
            }else{
                WeixinUserInfoEntity entity = this.weixinUserService.getUserByToken(token);
                if(entity == null){
                    return MsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
                }
                return this.appTravelLogic.passengerComment(entity, travelId, view);
            }
        }
        return ObjMsgResponse.FAIL("参数错误");
    }
}
