/*
 * Serves the vehicle-type list for the WeChat booking flow under /wechatcar/app/vehicletype. The
 * handler resolves the Authorization header to a WeixinUserInfoEntity, then looks up a
 * Passenger4UserEntity by that user's id, and only then asks AppVehicleTypeLogic for the types
 * usable at the requested time. The passenger record is required but not passed on, so its lookup
 * acts only as a gate.
 */
package com.fenlerel.business.car.module.wechat.controller;

import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.service.logic.AppVehicleTypeLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.mumu.walnut.basicservice.module.user.service.IWeixinUserService;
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
@SuppressWarnings("all")
@Path("/wechatcar/app/vehicletype")
@Produces({MediaType.APPLICATION_JSON})
public class WechatVehicleTypeController {

    @Inject
    private AppVehicleTypeLogic appVehicleTypeLogic;
    @Inject
    private IWeixinUserService weixinUserService;
    @Inject
    private IPassengerService passengerService;

    /**
     * 根据预约时间获取可用的车辆类型
     */
    @Path("/types")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse types(@Context HttpRequest request, @QueryParam("useCarTime") Long useCarTime, @HeaderParam("Authorization") String token){
        if(StringUtils.isEmpty(token)){
            return MsgResponse.FAIL("请求参数错误");
        }
        WeixinUserInfoEntity entity = this.weixinUserService.getUserByToken(token);
        if(entity == null){
            return MsgResponse.FAIL(AppConstant.TOKEN_ERROR,  "微信用户不存在");
        }
        // A WeChat user with no passenger record is refused with code -1 rather than TOKEN_ERROR,
        // so the client can tell a missing passenger record from an unrecognised token.
        Passenger4UserEntity passenger = this.passengerService.getPassengerByWeixin(entity.getId());
        if(passenger == null){
            return MsgResponse.FAIL(-1L, "用户不存在");
        }
        // useCarTime is forwarded as given and is null when the query parameter is absent.
        return this.appVehicleTypeLogic.getCanUsedTypes(useCarTime);
    }
}
