/*
 * REST endpoints for the driver mobile app, under /bluescar/app/driver. The account operations
 * (login, verification code, register, update, logout, info, password reset) check the required
 * fields and then pass the request to AppDriverLogic. Request bodies arrive as raw JSON strings
 * and are parsed with fastjson into DriverView. The available-car list and the app-version lookup
 * work differently: they resolve the driver from the Authorization token through IDriverService
 * and call the services themselves. Only those two methods catch exceptions and turn them into
 * failure responses; the others return whatever the logic layer returns.
 */
package com.fenlerel.business.car.module.driverApp.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.driverApp.logic.AppDriverLogic;
import com.fenlerel.business.car.module.mgr.appver.entity.CarAppVersionEntity;
import com.fenlerel.business.car.module.mgr.appver.service.ICarAppVersionService;
import com.fenlerel.business.car.module.mgr.appver.vo.AppVersionView;
import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
import com.fenlerel.business.car.module.mgr.car.view.CarView;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.annotation.NettyController;

import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/bluescar/app/driver")
@Produces(MediaType.APPLICATION_JSON)
public class AppDriverController {
    /**
     * Used only by the two methods that catch exceptions, so that the stack trace is logged before
     * a generic failure is returned.
     */
    private static final Logger logger = LoggerFactory.getLogger(AppDriverController.class);

    @Inject
    private AppDriverLogic appDriverLogic;
    /**
     * The car and travel services are used only by getCanUseCarList, to page through cars and
     * count their current trips.
     */
    @Inject
    ICarService _carService;
    @Inject
    ITravelService _travelService;
    @Inject
    private IDriverService _driverService;
    @Inject
    private ICarAppVersionService _appVersionService;

    @Path("/login")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse login(@Context HttpRequest request,
                                                  String dataJson){
        DriverView view= JSONObject.parseObject(dataJson,DriverView.class);
        // A body that parses to null, or one missing telephone or password, is rejected here and
        // never reaches the logic layer.
        if(view==null || StringUtils.isEmpty(view.getTelephone()) || StringUtils.isEmpty(view.getPassword())){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        // The parsed view and its telephone and password are all passed, so the logic layer gets
        // the credentials as separate arguments.
        return this.appDriverLogic.login(view,view.getTelephone(),view.getPassword());
    }

    @Path("/{telephone}/verificate")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse verificate(@Context HttpRequest request,@PathParam(value = "telephone") String telephone){
        // The telephone comes from the URL path; only emptiness is checked, not its format.
        if(StringUtils.isEmpty(telephone)){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        return this.appDriverLogic.verificate(telephone);
    }

    @Path("/register")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse register(@Context HttpRequest request,
                                                  String dataJson){
        DriverView view= JSONObject.parseObject(dataJson,DriverView.class);
        // Registration also requires a name, unlike login and reset.
        if(view==null || StringUtils.isEmpty(view.getTelephone()) || StringUtils.isEmpty(view.getPassword()) || StringUtils.isEmpty(view.getName())){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        // A missing SMS code gets its own message, so the client can tell it apart from other
        // missing fields.
        if(StringUtils.isEmpty(view.getVerificateCode())){
            return ObjMsgResponse.FAIL("短信验证码错误");
        }

        return this.appDriverLogic.register(view);
    }

    @Path("/update")
    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse update(@Context HttpRequest request,
                                                  @HeaderParam("Authorization") String token,
                                                  String dataJson){
        DriverView view= JSONObject.parseObject(dataJson,DriverView.class);

        // Update identifies the driver by token, not by telephone, so only the token and a
        // non-null body are required. The SMS code is still mandatory.
        if(StringUtils.isEmpty(token) || view==null){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        if(StringUtils.isEmpty(view.getVerificateCode())){
            return ObjMsgResponse.FAIL("短信验证码错误");
        }

        return this.appDriverLogic.update(token,view);
    }

    @Path("/logout")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse logout(@HeaderParam("Authorization") String token,@Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        return this.appDriverLogic.logout(token);
    }

    @Path("/info")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse info(@HeaderParam("Authorization") String token,@Context HttpRequest request){
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        return this.appDriverLogic.info(token);
    }

    @Path("/reset")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse reset(@Context HttpRequest request,
                                                  String dataJson){
        DriverView view= JSONObject.parseObject(dataJson,DriverView.class);
        // Reset has the same required fields as login plus the SMS code, which is checked in the
        // next step.
        if(view==null || StringUtils.isEmpty(view.getTelephone()) || StringUtils.isEmpty(view.getPassword())){
            return ObjMsgResponse.FAIL("请求参数错误");
        }
        if(StringUtils.isEmpty(view.getVerificateCode())){
            return ObjMsgResponse.FAIL("短信验证码错误");
        }

        return this.appDriverLogic.reset(view);
    }

    /**
     * 获取可用的车辆列表
     */
    @Path("/car/getCanUseCarList")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getCanUseCarList(@Context HttpRequest request, String dataJson,
                                        @HeaderParam("Authorization") String token){
        try {
            if(StringUtils.isEmpty(token)){
                return MsgResponse.FAIL("请求参数错误");
            }

            // The token must map to a stored driver; otherwise the response carries TOKEN_ERROR so
            // the app can send the user back to login.
            UserCarDriverEntity driver = _driverService.getDriverByToken(token);
            if(driver==null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"未登陆");
            }

            JSONObject jsonObject=JSONObject.parseObject(dataJson);
            // vehicletype is the only filter applied; without it the request fails with a prompt
            // to choose a vehicle type.
            Long vehicletype=jsonObject.getLong("vehicletype");

            if(vehicletype==null){
                return MsgResponse.FAIL("请选择车辆类型");
            }

            List<CarEntity> canUsedCarList= Lists.newArrayList();

            CarEntity param=new CarEntity();
            param.setVehicleType(vehicletype);
            // pageNo is post-incremented on each call, so the pages requested are 0, 1, 2 and so
            // on. With 120 matching cars and a page size of 50, three pages of 50, 50 and 20 are
            // read, and the fourth, empty page ends the loop.
            Integer pageNo = 0,pageSize=50;

            while (true)
            {
                List<CarEntity> carlist = this._carService.findList(param,pageNo++,pageSize);
                // Only a null or empty page stops the loop, so every page of matching cars is
                // fetched.
                if (carlist==null || carlist.size()<1)
                {
                    break;
                }
                for (CarEntity car : carlist)
                {
                    // Each car costs one travel-service call. A car with a count above zero is
                    // skipped, so only cars with a zero count are returned.
                    long count = this._travelService.getUserCarCount(car.getId());
                    if (count>0)
                    {
                        continue;
                    }
                    canUsedCarList.add(car);
                }
            }

            ObjMsgResponse msg = ObjMsgResponse.OK("");
            List<CarView> result= Lists.newArrayList();
            for(CarEntity car:canUsedCarList){
                CarView view=new CarView(car);
                result.add(view);
            }

            // The data is a map of "items" (CarView list) and "count", and count equals the size
            // of the filtered list.
            Map<String,Object> map= Maps.newHashMap();
            map.put("items",result);
            map.put("count",result.size());
            msg.setData(map);

            return msg;
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            return MsgResponse.FAIL(Long.valueOf(-100),"服务器异常");
        }
    }

    @Path("/getApp/{platform}/version")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse version(@HeaderParam("Authorization") String token, @PathParam(value = "platform") Integer platform, @Context HttpRequest request) {
        // The response is built before the try block so the catch block can reuse it. Success
        // keeps code 0 and an empty message.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(Long.valueOf(0));
        msg.setMsg("");
        try {
            if(StringUtils.isEmpty(token)){
                return MsgResponse.FAIL("请求参数错误");
            }

            UserCarDriverEntity driver = _driverService.getDriverByToken(token);
            if(driver==null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"未登陆");
            }

            // The platform comes from the path as an Integer and is passed through unchecked.
            CarAppVersionEntity version = this._appVersionService.getLastVersion(platform);
            // Having no stored version is not an error: the reply is a plain OK with a no-update
            // message and no data.
            if (version == null) {
                return MsgResponse.OK("无需更新");
            }
            AppVersionView view = new AppVersionView(version);
            msg.setData(view);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Unlike getCanUseCarList, failures here carry RESPONSE_CODE_SYS_ERROR and the
            // exception's own message.
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }
}
