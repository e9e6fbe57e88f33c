/*
 * Exposes JSON endpoints to read, list, create, update and delete car records under one base path.
 * Each handler checks that its required path or body values are present and returns a failure
 * response when one is null. Otherwise it passes the Authorization header token and its arguments
 * to the injected car logic and returns that logic's response unchanged.
 */
package com.fenlerel.business.car.module.car.controller;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.car.logic.CarLogic;
import com.fenlerel.business.car.module.car.view.CarView;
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
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;

@NettyController
@Path(value = "/bluescar/car")
@Produces(MediaType.APPLICATION_JSON)
public class CarController extends BaseController {

    /**
     * Injected by Guice; every handler delegates to it, so the controller keeps no request state
     * of its own.
     */
    @Inject
    private CarLogic _carLogic;

    @Path(value = "/{id}/detail")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse detail(@HeaderParam(HttpHeaders.AUTHORIZATION) String token, @Context HttpRequest request,
                              @PathParam(value = "id") Long id) {
        if (id == null)
            return ObjMsgResponse.FAIL("请求参数错误");
        return _carLogic.detail(id,token);
    }


    @Path(value = "/lists")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse lists(@HeaderParam(HttpHeaders.AUTHORIZATION) String token, @QueryParam(value = "pageNum") Integer pageNum, @QueryParam(value = "limit") Integer limit, @Context HttpRequest request, CarView view) {
        if (view == null)
            return ObjMsgResponse.FAIL("请求参数错误");
        // Paging defaults: a request with neither query parameter is passed on as page 1 with 10
        // rows; the values are not range-checked here, so zero or negative numbers reach the logic
        // as sent.
        if (pageNum == null)
            pageNum = 1;
        if(limit == null)
            limit = 10;
        return _carLogic.lists(view,pageNum,limit,token);
    }


    @Path(value = "/save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse save(@HeaderParam(HttpHeaders.AUTHORIZATION) String token, @Context HttpRequest request, CarView view) {
        if (view == null)
            return ObjMsgResponse.FAIL("请求参数错误");
        // Save is the only handler that runs the base class bean validator; a result that fails
        // checkOK is returned as is, so the logic is never called with a body that failed
        // validation. Update does not run this step.
        MsgResponse response = beanValidator(view);
        if (!response.checkOK()) {
            return response;
        }
        return _carLogic.save(view,token);
    }

    @Path(value = "/{id}/update")
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse update(@HeaderParam(HttpHeaders.AUTHORIZATION) String token, @PathParam(value = "id") Long id, @Context HttpRequest request, CarView view) {
        // Both the id and the body are required; either one being null ends the request before the
        // logic is called.
        if (view == null || id == null)
            return ObjMsgResponse.FAIL("请求参数错误");
        return _carLogic.update(id, view,token);
    }

    @Path(value = "/{id}/delete")
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse delete(@HeaderParam(HttpHeaders.AUTHORIZATION) String token, @PathParam(value = "id") Long id, @Context HttpRequest request) {
        if (id == null)
            return ObjMsgResponse.FAIL("请求参数错误");
        return _carLogic.delete(id,token);
    }

}
