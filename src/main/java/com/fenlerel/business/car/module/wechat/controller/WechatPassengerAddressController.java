/*
 * Passenger address endpoints for WeChat users: history, save and delete. Each handler resolves
 * the Authorization token to a WeChat user, then to the passenger linked to that user's id. It
 * then hands work to AppPassengerAddressLogic with that passenger, so operations are scoped to the
 * caller's passenger. An unknown token yields a TOKEN_ERROR failure, and a missing passenger
 * yields a plain failure. Only history rejects an empty token before the lookup.
 */
package com.fenlerel.business.car.module.wechat.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.mgr.address.view.PassengerAddressView;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.service.logic.AppPassengerAddressLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.mumu.walnut.basicservice.module.user.service.IWeixinUserService;
import com.my.mycommon.annotation.NettyController;

import javax.ws.rs.DELETE;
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

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;

/**
 * <p><b>功能：</b>乘客地址
 * </p>
 */
@NettyController
@Path("/wechatcar/app/passenger/address")
@Produces(MediaType.APPLICATION_JSON)
public class WechatPassengerAddressController extends BaseController {

    @Inject
    private AppPassengerAddressLogic _appPassengerAddressLogic;

    @Inject
    private IWeixinUserService weixinUserService;

    @Inject
    private IPassengerService passengerService;
    /**
     * 地址历史
     */
    @Path("/history")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse history(@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                               @QueryParam("pageNum") Integer pageNum,
                               @QueryParam("limit") Integer limit, @Context HttpRequest request) {
        // Paging defaults to the first page of 10 entries when either query value is absent.
        if (StringUtils.isEmpty(token)) return ObjMsgResponse.FAIL("参数错误");
        if (pageNum == null) {
            pageNum = 1;
        }
        if (limit == null) {
            limit = 10;
        }
        WeixinUserInfoEntity weixinUser = weixinUserService.getUserByToken(token);
        if (weixinUser == null) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        Passenger4UserEntity passenger = passengerService.getPassengerByWeixin(weixinUser.getId());
        if(passenger == null) return ObjMsgResponse.FAIL("客户不存在");
        return _appPassengerAddressLogic.addressHistory(passenger, pageNum, limit);
    }

    /**
     * 保存地址信息
     */
    @Path("/save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse save(@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                             @Context HttpRequest request,
                             String dataJson ) {
        // The request body is parsed before any token check, so a body that parses to nothing
        // fails with a parameter error.
        PassengerAddressView view = JSONObject.parseObject(dataJson, PassengerAddressView.class);
        if(view == null) return ObjMsgResponse.FAIL("请求参数错误");
        // Name, address and both coordinates are required; a missing one is rejected before the
        // user lookup.
        if(StringUtils.isEmpty(view.getName()) || StringUtils.isEmpty(view.getAddress()) ||
                view.getLat() == null || view.getLng() == null){
            return ObjMsgResponse.FAIL("数据参数错误");
        }
        WeixinUserInfoEntity weixinUser = weixinUserService.getUserByToken(token);
        if (weixinUser == null) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        Passenger4UserEntity passenger = passengerService.getPassengerByWeixin(weixinUser.getId());
        if(passenger == null) return ObjMsgResponse.FAIL("客户不存在");
        return _appPassengerAddressLogic.save(view, passenger);
    }


    /**
     * 删除地址
     */
    @Path("/{id}/delete")
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse delete(@HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                              @PathParam("id") Long id, @Context HttpRequest request ) {
        // A null id fails before the token is resolved. The passenger is passed with the id so
        // deletion is limited to that passenger.
        if(id == null) return ObjMsgResponse.FAIL("请求参数错误");
        WeixinUserInfoEntity weixinUser = weixinUserService.getUserByToken(token);
        if (weixinUser == null) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        Passenger4UserEntity passenger = passengerService.getPassengerByWeixin(weixinUser.getId());
        if(passenger == null) return ObjMsgResponse.FAIL("客户不存在");
        return _appPassengerAddressLogic.delete(id, passenger);
    }

}
