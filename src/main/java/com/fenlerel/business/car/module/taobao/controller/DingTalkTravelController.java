/*
 * Serves a DingTalk passenger's trip endpoints: paged history, the current trip, cancel, submit
 * and rating a finished trip. Each handler resolves the Authorization token to a
 * DingTalkUserInfoEntity and passes that entity to AppTravelLogic. Submit and comment first parse
 * their raw body into a TravelView with fastjson. The order of checks differs between methods.
 * Submit looks up the user before it validates the token and the body, while comment validates its
 * input before the lookup. A missing user answers with AppConstant.TOKEN_ERROR through
 * MsgResponse, and bad input answers through ObjMsgResponse without a code.
 */
package com.fenlerel.business.car.module.taobao.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.fenlerel.business.car.service.logic.AppTravelLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.annotation.NettyController;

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
@Path("/dingtalkCar/app/travel")
@Produces(MediaType.APPLICATION_JSON)
public class DingTalkTravelController {

	protected static final Logger logger = LoggerFactory.getLogger(DingTalkTravelController.class);
	@Inject
	private IDingTalkUserInfoLogic _dingTalkUserLogic;
	@Inject
	private AppTravelLogic appTravelLogic;
    
    @Path("/passenger/history")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse passengerHistory(@HeaderParam("Authorization") String token, @QueryParam("pageNum") Integer pageNum, @QueryParam("limit") Integer limit, @Context HttpRequest request) {
    	if (StringUtils.isEmpty(token)) {
    		return ObjMsgResponse.FAIL("参数错误");
    	}
    	// Absent paging parameters default to page 1 with 10 rows. Values that are present are not
    	// range-checked, so 0 or a negative number goes to the logic layer as sent.
    	if (pageNum == null) {
            pageNum = 1;
        }
        if (limit == null) {
            limit = 10;
        }
    	DingTalkUserInfoEntity dingTalkUser = _dingTalkUserLogic.getUserByToken(token);
		if (dingTalkUser == null) {
			return MsgResponse.FAIL(AppConstant.TOKEN_ERROR, "用户不存在");
		}
    	
    	// Paging is applied by the logic layer; this method only fills in the defaults.
    	return appTravelLogic.passengerHistory(dingTalkUser, pageNum, limit);
    }
    
    @Path("/passenger/current")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse passengerCurrent(@HeaderParam("Authorization") String token, @Context HttpRequest request) {
    	if (StringUtils.isEmpty(token)) {
    		return ObjMsgResponse.FAIL("参数错误");
    	}
        DingTalkUserInfoEntity dingTalkUser = _dingTalkUserLogic.getUserByToken(token);
		if (dingTalkUser == null) {
			return MsgResponse.FAIL(AppConstant.TOKEN_ERROR, "用户不存在");
		}
		return appTravelLogic.passengerCurrent(dingTalkUser);
	}
	
    @Path("/passenger/cancle")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
	public MsgResponse passengerCancle(@HeaderParam("Authorization") String token,  @Context HttpRequest request) {
    	if (StringUtils.isEmpty(token)) {
    		return ObjMsgResponse.FAIL("参数错误");
    	}
    	DingTalkUserInfoEntity dingTalkUser = _dingTalkUserLogic.getUserByToken(token);
		if (dingTalkUser == null) {
			return MsgResponse.FAIL(AppConstant.TOKEN_ERROR, "用户不存在");
		}
		
		// No trip id is taken; the request carries only the token, so the logic layer works from
		// the user alone.
		return appTravelLogic.passengerCancle(dingTalkUser);
	}
    
    @Path("/passenger/submit")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse passengerSubmit(@HeaderParam("Authorization") String token, @Context HttpRequest request, String dataJson) {
    	// This lookup runs before the empty-token check below. A blank header therefore reaches
    	// getUserByToken, and if that returns null the caller gets TOKEN_ERROR rather than the
    	// parameter error.
    	DingTalkUserInfoEntity dingTalkUser = _dingTalkUserLogic.getUserByToken(token);
        if (dingTalkUser == null) {
			return MsgResponse.FAIL(AppConstant.TOKEN_ERROR, "用户不存在");
		}
    	// Malformed JSON makes the fastjson parser throw, which is not caught here. A body that
    	// parses to null fails the next check.
    	TravelView view = JSONObject.parseObject(dataJson, TravelView.class);
		if (StringUtils.isEmpty(token) || view == null) {
    		return ObjMsgResponse.FAIL("参数错误");
    	}
    	// Vehicle type and both endpoints, each with its address, latitude and longitude, are
    	// required, and the customer count must be at least 1. A count of 0 fails.
    	if (view.getVehicleType() == null 
    			|| StringUtils.isEmpty(view.getStartAddress()) || view.getStartLat() == null || view.getStartLng() == null
    			|| StringUtils.isEmpty(view.getEndAddress()) || view.getEndLat() == null || view.getEndLng() == null
    			|| (view.getCustomerCount() == null || view.getCustomerCount()<=0)) {
    		return ObjMsgResponse.FAIL("数据参数错误");
    	}else {
    		// A booking time is rejected only if it is above 1000 and no later than now + 1 ms.
    		// With now = 5,000,000, a value of 5,000,000 is rejected and 5,000,002 passes. A value
    		// of 0 or 1000 skips the rejection, just as a null does.
    		if (view.getBespokeTime()!= null) {
    			long now = System.currentTimeMillis();
    			if (view.getBespokeTime() > 1000 && view.getBespokeTime() <= (now + 1)) {
    				return ObjMsgResponse.FAIL("预约时间应该要小于当前时间");
    			}
    		}
    		return appTravelLogic.passengerSubmit(dingTalkUser, view);
    	}
    }
    
    @Path("/passenger/{travelId}/comment")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse passengerComment(@HeaderParam("Authorization") String token, @PathParam("travelId") Long travelId, @Context HttpRequest request, String dataJson) {
    	// Unlike submit, this method parses and checks the body and the path id before it spends a
    	// user lookup.
    	TravelView view = JSONObject.parseObject(dataJson, TravelView.class);
		if (StringUtils.isEmpty(token) || view == null || travelId == null) {
    		return ObjMsgResponse.FAIL("参数错误");
    	}
		// A score must be positive, so 0 and negatives fail. No upper bound is checked here.
		if (view.getScore() == null || view.getScore()<=0) {
    		return ObjMsgResponse.FAIL("数据参数错误");
    	}
		DingTalkUserInfoEntity dingTalkUser = _dingTalkUserLogic.getUserByToken(token);
		if (dingTalkUser == null) {
			return MsgResponse.FAIL(AppConstant.TOKEN_ERROR, "用户不存在");
		}
		// The travel id is not matched to the user here; ownership is left to the logic layer.
		return appTravelLogic.passengerComment(dingTalkUser, travelId, view);
	}
    
}
