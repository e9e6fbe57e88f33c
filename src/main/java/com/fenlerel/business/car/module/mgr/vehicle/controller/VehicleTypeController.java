/*
 * Exposes vehicle-type detail, list, create, update and delete as JSON endpoints under
 * /bluescar/vehicletype. Each endpoint rejects missing required inputs with a generic failure
 * message, then delegates to VehicleTypeLogic, passing the raw Authorization header as the token.
 * Login and admin-role checks happen in the logic layer, not here. Only save runs bean validation,
 * and only lists fills in defaults, for paging.
 */
package com.fenlerel.business.car.module.mgr.vehicle.controller;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.vehicle.logic.VehicleTypeLogic;
import com.fenlerel.business.car.module.mgr.vehicle.view.VehicleTypeView;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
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

import org.jboss.resteasy.spi.HttpRequest;

/**
 * Controller - 车辆类型
 */
@NettyController
@Path("/bluescar/vehicletype")
@Produces(MediaType.APPLICATION_JSON)
public class VehicleTypeController  extends BaseController {
    /**
     * 车辆类型Logic类
     */
    @Inject
    private VehicleTypeLogic _vehicleTypeLogic;

    /**
     * 车辆类型详情
     * @param authorization - 令牌
     * @param request - 请求对象
     * @param id - id
     * @return
     */
    @Path("/{id}/detail")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse detail(@HeaderParam("Authorization") String authorization, @Context HttpRequest request, @PathParam("id") Long id) {
        // A null id is rejected before the token is looked at, so a request with no id gets the
        // parameter error even if it also lacks a valid login.
        if (null == id)
            return MsgResponse.FAIL("请求参数错误");

        // The Authorization header value is forwarded unchanged. A missing header arrives as null
        // and is handled by the logic's user lookup.
        return _vehicleTypeLogic.detail(id, authorization);
    }

    /**
     * 查询车辆类型列表
     * @param authorization - 令牌
     * @param pageNum - 当前页码
     * @param limit - 每页请求数量
     * @param request - 请求对象
     * @param viewParam - 类型查询条件
     * @return
     */
    @Path("/lists")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse lists(@HeaderParam("Authorization") String authorization, @QueryParam("pageNum") Integer pageNum, @QueryParam("limit") Integer limit, @Context HttpRequest request, VehicleTypeView viewParam) {
        // A missing body means no filter object exists to build a query from, so the request fails
        // here.
        if (null == viewParam)
            return MsgResponse.FAIL("请求参数错误");

        // Pages are 1-based with a default size of 10. The logic subtracts 1, so the default page
        // 1 reaches the service as index 0. Values below 1 are not rejected: pageNum 0 arrives as
        // -1.
        if (null == pageNum) pageNum = 1;
        if (null == limit) limit = 10;

        return _vehicleTypeLogic.lists(viewParam, pageNum, limit, authorization);
    }

    /**
     * 新增车辆类型
     * @param authorization - 令牌
     * @param request - 请求对象
     * @param saveParam - 车辆类型实体
     * @return
     */
    @Path("/save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse save(@HeaderParam("Authorization") String authorization, @Context HttpRequest request, VehicleTypeView saveParam) {
        if (null == saveParam)
            return MsgResponse.FAIL("请求参数错误");

        // BaseController's bean validation runs on the view, and a non-OK result is returned as
        // is. The logic therefore only receives views that passed validation.
        MsgResponse response = beanValidator(saveParam);
        if (!response.checkOK())
            return response;

        return _vehicleTypeLogic.save(saveParam, authorization);
    }

    /**
     * 修改车辆类型
     * @param authorization - 令牌
     * @param id - id
     * @param request - 请求对象
     * @param updateParam - 车辆类型实体
     * @return
     */
    @Path("/{id}/update")
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse update(@HeaderParam("Authorization") String authorization, @PathParam("id") Long id, @Context HttpRequest request, VehicleTypeView updateParam) {
        // Unlike save, update runs no bean validation on the body. Only null checks on the body
        // and the id happen before delegating.
        if (null == updateParam || null == id)
            return MsgResponse.FAIL("请求参数错误");

        return _vehicleTypeLogic.update(id,updateParam, authorization);
    }

    /**
     * 删除车辆类型
     * @param authorization - 令牌
     * @param id - Id
     * @param request - 请求对象
     * @return
     */
    @Path("/{id}/delete")
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse delete(@HeaderParam("Authorization") String authorization, @PathParam("id") Long id, @Context HttpRequest request) {
        // A null id fails here, before any token lookup or role check.
        if (null == id)
            return MsgResponse.FAIL("请求参数错误");

        return _vehicleTypeLogic.delete(id, authorization);
    }
}
