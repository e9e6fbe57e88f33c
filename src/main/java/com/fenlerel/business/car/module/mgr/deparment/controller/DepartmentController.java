/*
 * Exposes REST endpoints under /bluescar/department for reading, listing, creating, updating and
 * deleting departments, and returns JSON. Each handler reads the Authorization header as a token
 * and parses any JSON body into a DepartmentView with fastjson. It rejects missing input with a
 * failure response, and otherwise hands the call and the token to DepartmentLogic. Only save runs
 * bean validation on the parsed view before delegating.
 */
package com.fenlerel.business.car.module.mgr.deparment.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.deparment.logic.DepartmentLogic;
import com.fenlerel.business.car.module.mgr.deparment.view.DepartmentView;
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

import org.jboss.resteasy.spi.HttpRequest;

@NettyController
@Path("/bluescar/department")
@Produces({MediaType.APPLICATION_JSON})
public class DepartmentController extends BaseController {

    @Inject
    private DepartmentLogic _departmentLogic;


    // Any id, including 0 or a negative one, reaches the logic layer; only null is rejected here.
    @Path("/{id}/detail")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse detail(@HeaderParam(value = "Authorization") String token, @Context HttpRequest request, @PathParam(value = "id") Long id) {
        if (id == null) {
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        return this._departmentLogic.detail(id, token);
    }

    // Filters come from the JSON body and paging from the query string. A missing pageNum defaults
    // to 1 and a missing limit to 10, so ?limit=20 alone asks for page 1 with 20 rows.
    @Path("/lists")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse lists(@HeaderParam(value = "Authorization") String token, @QueryParam(value = "pageNum") Integer pageNum, @QueryParam(value = "limit") Integer limit, @Context HttpRequest request, String dataJson) {
        // A body that parses to null, such as the JSON literal null, fails here.
        DepartmentView query = JSONObject.parseObject(dataJson, DepartmentView.class);
        if (query == null) {
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        if (pageNum == null) {
            pageNum = 1;
        }
        if (limit == null) {
            limit = 10;
        }
        return this._departmentLogic.lists(query, pageNum, limit, token);
    }

    @Path("/save")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse save(@HeaderParam(value = "Authorization") String token, @Context HttpRequest request, String dataJson) {
        DepartmentView data = JSONObject.parseObject(dataJson, DepartmentView.class);
        if (data == null) {
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        // beanValidator checks the constraints declared on DepartmentView. On failure its response
        // is returned unchanged and nothing is saved.
        MsgResponse response = this.beanValidator(data);
        if (!response.checkOK()) {
            return response;
        }
        return this._departmentLogic.save(data, token);
    }

    @Path("/{id}/update")
    @PUT
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse update(@HeaderParam(value = "Authorization") String token,
                                    @PathParam(value = "id") Long id,
                                    @Context HttpRequest request, String dataJson) {
        // Unlike save, the body is passed on without beanValidator, and the path id is given to
        // the logic separately from the view.
        DepartmentView data = JSONObject.parseObject(dataJson, DepartmentView.class);
        if (data == null || id == null) {
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        return this._departmentLogic.update(id, data, token);
    }

    @Path("/{id}/delete")
    @DELETE
    @Produces({MediaType.APPLICATION_JSON})
    public MsgResponse delete(@HeaderParam(value = "Authorization") String token,
                                    @PathParam(value = "id") Long id,
                                    @Context HttpRequest request) {
        // Nothing is parsed for delete; the path id and the token are all the logic layer gets.
        if (id == null) {
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        return this._departmentLogic.delete(id, token);
    }
}
