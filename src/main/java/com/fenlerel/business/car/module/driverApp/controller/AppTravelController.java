/*
 * Trip endpoints for drivers under /bluescar/app/travel: history lists, the current trip, one trip
 * by id, completing, cancelling, grabbing, declining, receiving and booking trips, starting a
 * trip, choosing a car and listing trips. Every method rejects an empty Authorization token with
 * the same parameter-error message. Some methods also check path ids for null. All calls go to
 * AppDriverTravelLogic, whose response is returned as is. Every endpoint is a GET, including those
 * that change trip state.
 */
package com.fenlerel.business.car.module.driverApp.controller;

import com.fenlerel.business.car.module.driverApp.logic.AppDriverTravelLogic;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.annotation.NettyController;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;

@NettyController
@Path("/bluescar/app/travel")
@Produces(MediaType.APPLICATION_JSON)
public class AppTravelController {
    /**
     * The single collaborator; all trip rules and the resolving of the token to a driver happen
     * inside it.
     */
    @Inject
    private AppDriverTravelLogic appDriverTravelLogic;

    @Path("/driver/history")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse driverNormalHistory(@HeaderParam("Authorization") String token,
                                           @QueryParam("pageNum") Integer pageNum,
                                           @QueryParam("limit") Integer limit,
                                           @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        // Missing paging values default to page 1 and 10 rows. There is no range check, so a
        // pageNum of 0 is forwarded.
        if(pageNum==null){
            pageNum=1;
        }
        if(limit==null){
            limit=10;
        }
        return this.appDriverTravelLogic.driverHistory(token,pageNum,limit);
    }

    @Path("/driver/bespoke/history")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse driverBespokeHistory(@HeaderParam("Authorization") String token,
                                 @QueryParam("pageNum") Integer pageNum,
                                 @QueryParam("limit") Integer limit,
                                 @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        // The booked-trip history uses the same defaults as the normal history and calls a
        // separate logic method.
        if(pageNum==null){
            pageNum=1;
        }
        if(limit==null){
            limit=10;
        }
        return this.appDriverTravelLogic.driverBespokeHistory(token,pageNum,limit);
    }

    @Path("/driver/current")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse driverCurrent(@HeaderParam("Authorization") String token,
                                 @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        // Only the token is needed; the logic layer decides which trip is current for that driver.
        return this.appDriverTravelLogic.driverCurrent(token);
    }

    @Path("/driver/getTravel/{travelId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getTravel(@HeaderParam("Authorization") String token,
                                     @PathParam(value = "travelId") Long travelId,
                                     @Context HttpRequest request){
        // This is the only endpoint that also rejects ids below 1, so a travelId of 0 or -5 fails
        // here. The other id endpoints check only for null.
        if(StringUtils.isEmpty(token) || travelId==null || travelId<1){
            return ObjMsgResponse.FAIL("参数错误");
        }
        return this.appDriverTravelLogic.getTravel(token,travelId);
    }

    @Path("/driver/complete")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse complete(@HeaderParam("Authorization") String token,
                                     @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        return this.appDriverTravelLogic.driverComplete(token);
    }

    @Path("/driver/cancel/{travelId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse cancelTravel(@HeaderParam("Authorization") String token,
                                    @PathParam(value = "travelId") Long travelId,
                                @Context HttpRequest request){
        // Only the token is checked here, so a null travelId from the path is still forwarded to
        // driverCancelTravel.
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        return this.appDriverTravelLogic.driverCancelTravel(token,travelId);
    }

    @Path("/driver/{travelId}/grab")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse grabTravel(@HeaderParam("Authorization") String token,
                                   @PathParam(value = "travelId") Long travelId,
                                      @Context HttpRequest request){
        if(StringUtils.isEmpty(token) || travelId==null){
            return ObjMsgResponse.FAIL("参数错误");
        }
        return this.appDriverTravelLogic.grabTravel(token,travelId);
    }

    @Path("/driver/{travelId}/{fetchType}/notReceive")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse notReceiveTravel(@HeaderParam("Authorization") String token,
                                           @PathParam(value = "travelId") Long travelId,
                                        @PathParam(value = "fetchType") Integer fetchType,
                                           @Context HttpRequest request){
        // Both the trip id and fetchType must be present; the fetchType value itself is passed
        // through without a range check.
        if(StringUtils.isEmpty(token) || travelId==null || fetchType==null){
            return ObjMsgResponse.FAIL("参数错误");
        }
        return this.appDriverTravelLogic.notReceiveTravel(token,travelId,fetchType);
    }

    @Path("/driver/{travelId}/receive")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse receive(@HeaderParam("Authorization") String token,
                                  @PathParam(value = "travelId") Long travelId,
                               @Context HttpRequest request){
        if(StringUtils.isEmpty(token) || travelId==null){
            return ObjMsgResponse.FAIL("参数错误");
        }
        // Receiving a trip needs the token and a non-null trip id. Which trips may be received is
        // decided by the logic layer.
        return this.appDriverTravelLogic.driverReceive(token,travelId);
    }

    @Path("/driver/{travelId}/bespoke")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse bespoke(@HeaderParam("Authorization") String token,
                               @PathParam(value = "travelId") Long travelId,
                                  @Context HttpRequest request){
        if(StringUtils.isEmpty(token) || travelId==null){
            return ObjMsgResponse.FAIL("参数错误");
        }
        // Booking follows the same checks as receive but calls driverBespoke.
        return this.appDriverTravelLogic.driverBespoke(token,travelId);
    }

    @Path("/driver/distance")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse distance(@HeaderParam("Authorization") String token,
                                  @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        // The /distance route is served by driverStartTravel.
        return this.appDriverTravelLogic.driverStartTravel(token);
    }

    @Path("/driver/{carId}/setcar")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse setcar(@HeaderParam("Authorization") String token,
                                @PathParam(value = "carId") Long carId,
                              String dataJson,
                                @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        // A missing car id gets its own message, separate from the token check.
        if(carId==null){
            return ObjMsgResponse.FAIL("缺少车辆");
        }
        return this.appDriverTravelLogic.setTravelCar(token,carId);
    }

    @Path("/driver/getTravels")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getTravels(@HeaderParam("Authorization") String token,
                                         @Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("参数错误");
        }
        // Only the token is required; any filtering of the list happens in getTravelList.
        return this.appDriverTravelLogic.getTravelList(token);

    }

}
