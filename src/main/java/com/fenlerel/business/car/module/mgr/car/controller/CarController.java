/*
 * REST endpoints under /bluescar/car for car detail, filtered paging, create, update and delete,
 * each returning a JSON MsgResponse. Every handler takes the Authorization header as a token. Each
 * rejects a missing id or a body that parses to null with a failure message, and passes the rest
 * to CarLogic, which does the login and role checks.
 */
package com.fenlerel.business.car.module.mgr.car.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.car.logic.CarLogic;
import com.fenlerel.business.car.module.mgr.car.view.CarView;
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
@Path("/bluescar/car")
@Produces({MediaType.APPLICATION_JSON})
public class CarController extends BaseController{
	
	@Inject private CarLogic _carLogic;
	
	@GET
	@Path("/{id}/detail")
	@Produces({MediaType.APPLICATION_JSON})
	public MsgResponse detail(@HeaderParam("Authorization") String token,@Context HttpRequest request,@PathParam("id") Long id){
		// A null id is refused before CarLogic checks the token, so this failure needs no login.
		if(id == null ){
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		return _carLogic.detail(id,token);
	}
	
	@POST
	@Path("/lists")
	@Produces({MediaType.APPLICATION_JSON})
	public MsgResponse lists(@HeaderParam("Authorization") String token,
			@QueryParam("pageNum") Integer pageNum, // 当前页码 
            @QueryParam("limit") Integer limit,// 每页行数 
			@Context HttpRequest request,
			String dataJson){
		
		// The body JSON becomes the filter; CarLogic turns its fields into a query.
		CarView view = JSONObject.parseObject(dataJson, CarView.class);
		
		if(view == null){
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		// Paging defaults to the first page of 10 rows; pageNum is 1-based and CarLogic subtracts
		// one.
		if(pageNum == null){
			pageNum = 1;
		}
		if(limit == null){
			limit = 10;
		}
		
		return _carLogic.lists(view,pageNum,limit,token);
	}
	
	@POST
	@Path("/save")
	@Produces({MediaType.APPLICATION_JSON})
	public MsgResponse save(@HeaderParam("Authorization") String token,
			@Context HttpRequest request,
			String dataJson){
		CarView view = JSONObject.parseObject(dataJson, CarView.class);
		if(view == null){
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		// Bean validation of the parsed view runs before CarLogic; on failure its response goes
		// back unchanged.
		MsgResponse response = beanValidator(view);
		if(!response.checkOK()) return response;
		
		return _carLogic.save(view,token);
	}
	
	@PUT
	@Path("/{id}/update")
	@Produces({MediaType.APPLICATION_JSON})
	public MsgResponse update(@HeaderParam("Authorization") String token,@PathParam("id") Long id,@Context HttpRequest request,
			String dataJson){
		CarView view = JSONObject.parseObject(dataJson, CarView.class);
		// The path id, not any id in the body, decides which car is updated.
		if(view == null || id == null ){
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		return _carLogic.update(id,view,token);
	}

	@DELETE
	@Path("/{id}/delete")
	@Produces({MediaType.APPLICATION_JSON})
	public MsgResponse delete(@HeaderParam("Authorization") String token,@PathParam("id") Long id,@Context HttpRequest request ){
		if(id == null ){
			return ObjMsgResponse.FAIL("请求参数错误");
		}
		// CarLogic refuses the delete while any driver record still points at this car.
		return _carLogic.delete(id,token);
	}
}
