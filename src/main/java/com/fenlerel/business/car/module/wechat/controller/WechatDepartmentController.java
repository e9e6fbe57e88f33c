/*
 * Department listing for WeChat users, gated on a valid token. The Authorization header is
 * resolved to a WeChat user first. An empty header or unknown token returns a failure response
 * before any department data is read. On success the response comes straight from
 * AppDepartmentLogic.departs(), with no user-specific filtering here.
 */
package com.fenlerel.business.car.module.wechat.controller;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.service.logic.AppDepartmentLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.mumu.walnut.basicservice.module.user.service.IWeixinUserService;
import com.my.mycommon.annotation.NettyController;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;

/**
 * <p><b>功能：</b>部门及类型
 * </p>
 */
@NettyController
@Path("/wechatcar/app/department")
@Produces(MediaType.APPLICATION_JSON)
public class WechatDepartmentController extends BaseController {

    @Inject
    private AppDepartmentLogic _appDepartmentLogic;

    @Inject
    private IWeixinUserService weixinUserService;

    @Path("/departs")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse departs(@HeaderParam(HttpHeaders.AUTHORIZATION) String token, @Context HttpRequest request) {
        // An empty header fails with a generic parameter error. An unresolvable token fails with
        // AppConstant.TOKEN_ERROR, so callers can tell a bad token from missing input.
        if (StringUtils.isEmpty(token)) return ObjMsgResponse.FAIL("请求参数错误");
        WeixinUserInfoEntity weixinUser = weixinUserService.getUserByToken(token);
        if (weixinUser == null) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "微信用户不存在");
        }
        return _appDepartmentLogic.departs();
    }

}
