/*
 * Lets a DingTalk app user list, save and delete the passenger's saved addresses. Every endpoint
 * resolves the Authorization token to a DingTalk user, then to the passenger linked to that user's
 * id. It hands that passenger to AppPassengerAddressLogic, so each operation is limited to the
 * caller's own passenger. An unknown token fails with TOKEN_ERROR, and a user with no passenger
 * record fails with a separate message. Input checks run before any lookup.
 */
package com.fenlerel.business.car.module.taobao.controller;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.mgr.address.view.PassengerAddressView;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.fenlerel.business.car.service.logic.AppPassengerAddressLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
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
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/dingtalkCar/app/passenger/address")
@Produces(MediaType.APPLICATION_JSON)
public class DingTalkPassengerAddressController extends BaseController{

    protected static final Logger logger = LoggerFactory.getLogger(DingTalkPassengerAddressController.class);

    @Inject
    private AppPassengerAddressLogic _appPassengerAddressLogic;

    @Inject
    private IDingTalkUserInfoLogic _dingTalkUserLogic;
    @Inject
    private IPassengerService passengerService;

    @Path("/history")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse history(@HeaderParam("Authorization")String token, @QueryParam("pageNum") Integer pageNum, @QueryParam("limit") Integer limit,
                               @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        // A missing page number defaults to 1 and a missing limit to 10; other values, including
        // zero or negative ones, go to the logic unchanged.
        if (pageNum == null) {
            pageNum = 1;
        }
        if (limit == null) {
            limit = 10;
        }
        DingTalkUserInfoEntity dingTalkUser=_dingTalkUserLogic.getUserByToken(token);
        if(dingTalkUser == null){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"用户不存在");
        }

        Passenger4UserEntity passenger = passengerService.getPassengerByDingTalk(dingTalkUser.getId());
        if(passenger == null){
            return ObjMsgResponse.FAIL("客户不存在");
        }
        return _appPassengerAddressLogic.addressHistory(passenger, pageNum, limit);
    }

    @Path("/save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse save( @HeaderParam("Authorization") String token, @Context HttpRequest request, PassengerAddressView view){

        if(view == null){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        // Name and address must be non-empty and both coordinates present before the token is
        // looked up, so a malformed body fails without touching user storage.
        if(StringUtils.isEmpty(view.getName()) || StringUtils.isEmpty(view.getAddress()) || view.getLat() == null || view.getLng() == null){
            return ObjMsgResponse.FAIL("数据参数错误");
        }
        DingTalkUserInfoEntity dingTalkUser=_dingTalkUserLogic.getUserByToken(token);
        if(dingTalkUser == null){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"用户不存在");
        }

        Passenger4UserEntity passenger = passengerService.getPassengerByDingTalk(dingTalkUser.getId());
        if(passenger == null){
            return ObjMsgResponse.FAIL("客户不存在");
        }
        // The view's contents and the resolved passenger are passed together, so the address is
        // saved for the caller's passenger.
        return _appPassengerAddressLogic.save(view, passenger);
    }

    @Path("/{id}/delete")
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse delete(@HeaderParam("Authorization")String token, @PathParam("id") Long id,
                              @Context HttpRequest request){

        // Only a missing id is rejected here; the token goes straight to getUserByToken.
        if(id == null){
            return ObjMsgResponse.FAIL("请求参数错误");
        }

        DingTalkUserInfoEntity dingTalkUser=_dingTalkUserLogic.getUserByToken(token);
        if(dingTalkUser == null){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"用户不存在");
        }

        Passenger4UserEntity passenger = passengerService.getPassengerByDingTalk(dingTalkUser.getId());
        if(passenger == null){
            return ObjMsgResponse.FAIL("客户不存在");
        }

        // The passenger is passed along with the id, so the logic layer gets the caller's
        // passenger to check the address against.
        return _appPassengerAddressLogic.delete(id, passenger);
    }
}
