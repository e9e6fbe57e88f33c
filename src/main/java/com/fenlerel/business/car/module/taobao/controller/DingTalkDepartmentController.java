/*
 * Returns the department list to a DingTalk app user. The Authorization header must hold a token
 * that resolves to a stored DingTalk user. An empty header fails with a plain parameter error, and
 * an unknown token fails with the TOKEN_ERROR code. The user only gates access: departs() takes no
 * user argument, so every valid token gets the same list.
 */
package com.fenlerel.business.car.module.taobao.controller;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.fenlerel.business.car.service.logic.AppDepartmentLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.annotation.NettyController;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/dingtalkCar/app/department")
@Produces(MediaType.APPLICATION_JSON)
public class DingTalkDepartmentController extends BaseController{

    protected static final Logger logger = LoggerFactory.getLogger(DingTalkDepartmentController.class);

    @Inject
    private AppDepartmentLogic _appDepartmentLogic;

    @Inject
    private IDingTalkUserInfoLogic _dingTalkUserLogic;

    @Path("/departs")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse departs(@HeaderParam("Authorization")String token, @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        logger.info("get departs");
        DingTalkUserInfoEntity dingTalkUser=_dingTalkUserLogic.getUserByToken(token);
        if(dingTalkUser == null){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"用户不存在");
        }
        return _appDepartmentLogic.departs();
    }
}
