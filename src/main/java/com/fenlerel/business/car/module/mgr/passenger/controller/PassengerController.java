/*
 * Exposes passenger endpoints under /bluescar/passenger. Each handler takes the Authorization
 * header as the token and, where there is a body, parses its JSON into PassengerView with
 * fastjson. Missing input is refused with a request-parameter error; otherwise the view, id and
 * token go to PassengerLogic, whose reply is returned unchanged. Only shape checks happen here:
 * saving adds bean validation, and auditing adds a rule on the status and the reason.
 */
package com.fenlerel.business.car.module.mgr.passenger.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.passenger.logic.PassengerLogic;
import com.fenlerel.business.car.module.mgr.passenger.view.PassengerView;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.annotation.NettyController;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;

/**
 * @ClassName PassengerController
 *  乘客Controller
 *  基于netty
 */
@NettyController
@Path("/bluescar/passenger")
@Produces(MediaType.APPLICATION_JSON)
public class PassengerController extends BaseController {

    @Inject
    private PassengerLogic _passengerLogic;

    @Path("/{id}/detail")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse detail(@HeaderParam("Authorization") String token, @Context HttpRequest request, @PathParam("id") Long id) {
        // The path id is the only input here; a null stops the request before PassengerLogic is
        // called.
        if (id == null) {
            return ObjMsgResponse.FAIL("请求参数错误");
        }

        return _passengerLogic.detail(id, token);
    }

    @Path("/lists")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse lists(@HeaderParam("Authorization") String token, @QueryParam("pageNum") Integer pageNum, @QueryParam("limit") Integer limit, @Context HttpRequest request, String dataJson) {

        // The body JSON is mapped by property name onto PassengerView. A body that yields no
        // object is refused before any paging default is applied.
        PassengerView view = JSONObject.parseObject(dataJson,PassengerView.class);
        if(view == null){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        //参数校验
        if (pageNum == null) {
            // Missing paging falls back to the first page of 10; a request with only limit=20 gets
            // page 1 of 20.
            pageNum = 1;
        }
        if (limit == null) {
            limit = 10;
        }

        return _passengerLogic.lists(view, pageNum, limit, token);
    }

    @Path("/save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse save(@HeaderParam("Authorization") String token, @Context HttpRequest request, String dataJson) {

        PassengerView view = JSONObject.parseObject(dataJson,PassengerView.class);
        if(view == null){
            return ObjMsgResponse.FAIL("请求参数错误");
        }

        // beanValidator, from BaseController, checks the view's constraints, and its reply is
        // returned as is when not OK, so save is reached only with a view that passed.
        MsgResponse msgResponse = beanValidator(view);
        if(!msgResponse.checkOK()){
            return msgResponse;
        }

        return _passengerLogic.save(view, token);
    }

    @Path("/{id}/update")
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse update(@HeaderParam("Authorization") String token, @PathParam("id") Long id, @Context HttpRequest request, String dataJson) {
        PassengerView view = JSONObject.parseObject(dataJson,PassengerView.class);
        // The path id is passed to update separately from the view, and both must be present.
        if(view == null || id == null){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        return _passengerLogic.update(id, view, token);
    }

    @Path("/{id}/delete")
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse delete(@HeaderParam("Authorization") String token, @PathParam("id") Long id, @Context HttpRequest request) {

        if (id == null) {
            return ObjMsgResponse.FAIL("请求参数错误");
        }

        return _passengerLogic.delete(id, token);
    }

    @Path("/{id}/audit")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse audit(@HeaderParam("Authorization") String token, @Context HttpRequest request, @PathParam("id") Long id, String dataJson) {
        PassengerView view = JSONObject.parseObject(dataJson,PassengerView.class);
        if(view == null || id == null){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        //拒绝时需要填写原因
        if (view.getAuditStatus() == null ||
                (view.getAuditStatus() == -1 && StringUtils.isEmpty(view.getReson()))) {
            return ObjMsgResponse.FAIL("审核信息错误");
        }

        return _passengerLogic.audit(id, view, token);
    }

}
