/*
 * Serves the WeChat passenger endpoints under /wechatcar/app/passenger. Each handler takes the
 * Authorization header, resolves it to a WeixinUserInfoEntity through IWeixinUserService, and
 * passes that entity to the AppPassengerLogic method of the same name, returning its MsgResponse
 * unchanged. Every handler rejects an empty token before any lookup, and answers with
 * AppConstant.TOKEN_ERROR when the lookup finds no user, so the logic layer is only ever called
 * with a resolved user. The update handler also parses its JSON body into a PassengerView and
 * validates it before the lookup.
 */
package com.fenlerel.business.car.module.wechat.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.mgr.passenger.view.PassengerView;
import com.fenlerel.business.car.service.logic.AppPassengerLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.mumu.walnut.basicservice.module.user.service.IWeixinUserService;
import com.my.mycommon.annotation.NettyController;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;

@NettyController
@SuppressWarnings("all")
@Path("/wechatcar/app/passenger")
@Produces({MediaType.APPLICATION_JSON})
public class WechatPassengerController extends BaseController {

    // Receives the resolved WeChat user from every handler and builds the final response; its
    // methods are reached only after both the token check and the user lookup have passed.
    @Inject
    private AppPassengerLogic _appPassengerLogic;
    @Inject
    private IWeixinUserService weixinUserService;

    /**
     * 获取乘客信息
     */
    @Path("/info")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse info(@HeaderParam("Authorization") String token, @Context HttpRequest request) {
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        WeixinUserInfoEntity entity = this.weixinUserService.getUserByToken(token);
        if(entity == null){
            // A non-empty token that matches no user gets the TOKEN_ERROR code, unlike the plain
            // failure used for a missing token, so the client can tell an unrecognised token from
            // a missing one.
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        return this._appPassengerLogic.info(entity);
    }

    /**
     * 提交个人信息
     */
    @Path("/update")
    @PUT
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse update(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
        // The body is parsed before the token is checked, and a null view is treated as invalid
        // data by the check below.
        PassengerView view = JSONObject.parseObject(dataJson, PassengerView.class);
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        // Name, telephone and department id are mandatory; StringUtils.isEmpty treats both null
        // and "" as missing, while a blank string such as " " passes.
        if(view == null || StringUtils.isEmpty(view.getName()) ||
                StringUtils.isEmpty(view.getTelephone()) || view.getDepartmentId() == null){
            return ObjMsgResponse.FAIL("数据参数错误");
        }
        WeixinUserInfoEntity entity = this.weixinUserService.getUserByToken(token);
        if(entity == null){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        return this._appPassengerLogic.update(entity, view);
    }

    /**
     *  用户登出
     */
    @Path("/logout")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public  MsgResponse logout(@HeaderParam("Authorization") String token, @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        WeixinUserInfoEntity entity = this.weixinUserService.getUserByToken(token);
        if(entity == null){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        return this._appPassengerLogic.logout(entity);
    }

    /**
     * ping 用户 判断用户是否存在
     */
    @Path("/ping")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse ping(@HeaderParam("Authorization") String token,  @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        WeixinUserInfoEntity entity = this.weixinUserService.getUserByToken(token);
        if(entity == null){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        return this._appPassengerLogic.ping(entity);
    }
}
