/*
 * Driver-app account operations: phone/password login, logout, SMS code sending, registration,
 * profile lookup, profile update and password reset. Most methods resolve the driver through
 * IDriverService by phone or token and return ObjMsgResponse.FAIL early when it is missing;
 * otherwise they build a DriverView from the entity. Passwords are kept as MD5 digests, so every
 * path that accepts one hashes it before comparing or saving. login and info both enrich the view
 * with the assigned car and its vehicle type, the current trip, and a count of finished trips.
 */
package com.fenlerel.business.car.module.driverApp.logic;

import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.common.constant.DispatchStateEnum;
import com.fenlerel.business.car.common.utils.GeoUtilEx;
import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
import com.fenlerel.business.car.module.mgr.driver.entity.DriverWorklogEntity;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverWorklogService;
import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
import com.fenlerel.business.car.module.mgr.location.entity.DriverLocationEntity;
import com.fenlerel.business.car.module.mgr.location.service.IDriverLocationService;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.fenlerel.business.car.module.mgr.vehicle.entity.VehicleTypeEntity;
import com.fenlerel.business.car.module.mgr.vehicle.service.IVehicleTypeService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.common.utils.MD5Util;
import com.my.mycommon.utils.TimeUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class AppDriverLogic {

    private static final Logger logger = LoggerFactory.getLogger(AppDriverLogic.class);

    @Inject
    private IDriverService _driverService;

    @Inject
    private IDriverLocationService driverLocationService;

    @Inject
    private ITravelService travelService;

    @Inject
    private IDriverWorklogService _driverWorklogService;

    @Inject
    ICarService _carService;

    @Inject
    IVehicleTypeService _vehicleTypeService;


    //登陆
    public MsgResponse login(DriverView view, String telephone,String password) {
        UserCarDriverEntity driver = _driverService.getDriverByPhone(telephone);
        if(driver == null) {
            return ObjMsgResponse.FAIL("用户不存在");
        }

        // The supplied password is hashed and compared with the stored digest; because the stored
        // value is the argument to equals, a null stored password simply fails the check.
        password = MD5Util.createMD5String(password);
        if(!password.equals(driver.getPassword())) {
            return ObjMsgResponse.FAIL("密码错误");
        }

        String token = _driverService.generateToken(driver.getId());
        // The view parameter is replaced rather than filled in, so the caller's object is
        // untouched and only the returned response carries the data.
        view = new DriverView(driver);
        // Blanking the password and placing the new token in aspect lets the response carry the
        // token without exposing the stored hash.
        view.setPassword("");//密码
        view.setAspect(token);//token

        // The vehicle type is attached only when the car exists, but copyCar is still called with
        // null when the driver has no car.
        CarEntity car = _carService.get(driver.getCarId());
        if(car != null){
            VehicleTypeEntity typeEntity = _vehicleTypeService.get(car.getVehicleType());
            car.setVehicle(typeEntity);
        }
        view.copyCar(car);

        view.copyTravel(travelService.get(driver.getTravelId()));//设置行程信息

        // Query by example: only driverId and the finished status are set, so count returns this
        // driver's completed trips.
        TravelEntity travelParam = new TravelEntity();
        travelParam.setDriverId(driver.getId());
        travelParam.setNstatus(DispatchStateEnum.finished.getIndex());
        view.setFinishedTravelCount( travelService.count(travelParam) );

        return ObjMsgResponse.OK(view);
    }

    //退出
    public MsgResponse logout(String token){
        UserCarDriverEntity driver = _driverService.getDriverByToken(token);
        // Token lookups fail with the TOKEN_ERROR code, unlike the plain FAIL used by the
        // phone-based paths.
        if(driver == null){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "用户不存在");
        }

        _driverService.cleanToken(token);
        DriverView view = new DriverView(driver);

        return ObjMsgResponse.OK(view);
    }

    //校验
    public MsgResponse verificate(String telephone){
        // A null or empty code from sendRegistCode is treated as an SMS failure; the code itself
        // is never returned to the caller.
        String smsCode = _driverService.sendRegistCode(telephone);
        if(StringUtils.isEmpty(smsCode)){
            return ObjMsgResponse.FAIL("短信通道调用失败");
        }
        return ObjMsgResponse.OK("短信发送成功");
    }

    //注册
    public MsgResponse register(DriverView view) {
        //用户已存在
        String telephone = view.getTelephone();
        UserCarDriverEntity driver = _driverService.getDriverByPhone(telephone);
        // The duplicate-phone check runs before the SMS code is checked, so an already-registered
        // number fails without validation being attempted.
        if(driver != null) {
            return ObjMsgResponse.FAIL("用户已经存在");
        }

        //校验手机足验证码,调用短信通道
        boolean isvalidate = _driverService.smsValidate(view.getTelephone(),view.getVerificateCode());
        if (!isvalidate) {
            return ObjMsgResponse.FAIL("短信验证码错误");
        }

        UserCarDriverEntity entity = view.copy2Save();
        // The plaintext from the view is hashed before add, and the token is generated from
        // entity.getId() after add returns.
        entity.setPassword(MD5Util.createMD5String(entity.getPassword()));
        _driverService.add(entity);

        String token = _driverService.generateToken(entity.getId());
        view = new DriverView(entity);
        view.setPassword("");//密码
        view.setAspect(token);//token

        return ObjMsgResponse.OK(view);
    }

    //信息查询
    public MsgResponse info(String token) {
        UserCarDriverEntity driver = _driverService.getDriverByToken(token);
        if(driver == null){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "用户不存在");
        }

        // Today's worklog is found by the formatted current date, so the status reflects only the
        // current day's record.
        long timeNow = System.currentTimeMillis();
        String recordTime = TimeUtils.formatYMDTime(timeNow);
        DriverWorklogEntity log = _driverWorklogService.getDriverLog(driver.getId(), recordTime);

        //判断当前状态 0未开始，1开工中，2已休息, 不设置为-1，App不传为null,无法修改成-1
        DriverView view = new DriverView(driver);
        // With no log for today, the work status is not set on the view at all.
        if(log != null){
            // 0 unless work started before now; 1 when there is no rest time or the work time is
            // later than the rest time. For example, work 08:00 with no rest gives 1, while work
            // 08:00, rest 12:00 at 13:00 is not 1 and falls through to the rest check below.
            int workStatus = 0;
            if(log.getWorkTime() != null && timeNow > log.getWorkTime()){
                if(log.getRestTime() == null){
                    workStatus = 1;
                }else if(log.getWorkTime() > log.getRestTime()){
                    workStatus = 1;
                }
            }

            //休息后再开工的仍为开工中
            if(workStatus != 1 && log.getRestTime() != null && timeNow > log.getRestTime()){
                // Reached only when the status is not already 1 and the rest time has passed, so
                // the 08:00/12:00 example at 13:00 gives 2.
                workStatus =  2;
            }

            view.setWorkStatus( workStatus );
        }

        //汽车
        CarEntity car = _carService.get(driver.getCarId());
        if(car != null){
            VehicleTypeEntity typeEntity = _vehicleTypeService.get(car.getVehicleType());
            car.setVehicle(typeEntity);
        }
        view.copyCar(car);

        view.copyTravel(travelService.get(driver.getTravelId()));

        TravelEntity travelParam = new TravelEntity();
        travelParam.setDriverId(driver.getId());
        travelParam.setNstatus(DispatchStateEnum.finished.getIndex());
        view.setFinishedTravelCount( travelService.count(travelParam) );

        return ObjMsgResponse.OK(view);
    }

    //位置更新
    void addLocation(UserCarDriverEntity driver, DriverView view){
        //更新经纬度
        UserCarDriverEntity update = new UserCarDriverEntity();
        update.setId(driver.getId());
        // Coordinates are stored as longs scaled by GeoUtilEx.SCALE, and the cast truncates any
        // remaining fraction toward zero.
        update.setLat((long)(view.getLat()*GeoUtilEx.SCALE));
        update.setLng((long)(view.getLng()*GeoUtilEx.SCALE));
        _driverService.update( update );

        //保存位置信息
        DriverLocationEntity location = new DriverLocationEntity();
        location.setDriverId(driver.getId());
        // The location row uses the travelId held on the passed driver entity and reuses the
        // scaled values just computed for update.
        location.setTravelId(driver.getTravelId());
        location.setLat(update.getLat());
        location.setLng(update.getLng());
        location.setCreateTime(System.currentTimeMillis());
        driverLocationService.add(location);
    }

    //信息更新
    public MsgResponse update(String token, DriverView view) {
        UserCarDriverEntity driver = _driverService.getDriverByToken(token);
        if(driver == null){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "用户不存在");
        }

        // Only the fields copy2Update copies are changed, and the id always comes from the token
        // rather than the view.
        UserCarDriverEntity update = view.copy2Update();
        update.setId(driver.getId());
        // The password is hashed only when one is given; a null or empty value is passed on
        // unhashed.
        if(StringUtils.isNotEmpty(update.getPassword())) {
            update.setPassword(MD5Util.createMD5String(update.getPassword()));
        }

        _driverService.update( update );

        // The response is built from the partial update entity, not from a re-read of the stored
        // driver.
        return ObjMsgResponse.OK(new DriverView(update));
    }

    //密码重置
    public MsgResponse reset(DriverView view) {
        //用户不存在
        String telephone = view.getTelephone();
        UserCarDriverEntity driver = _driverService.getDriverByPhone(telephone);
        if(driver == null) {
            return ObjMsgResponse.FAIL("用户不存在");
        }

        //校验手机足验证码,调用短信通道
        boolean isvalidate = _driverService.smsValidate(view.getTelephone(),view.getVerificateCode());
        if (!isvalidate) {
            return ObjMsgResponse.FAIL("短信验证码错误");
        }

        // Only the id and the new hashed password are written, and the returned view is built from
        // this entity rather than the stored driver.
        UserCarDriverEntity entity = new UserCarDriverEntity();
        entity.setId(driver.getId());
        entity.setPassword(MD5Util.createMD5String(view.getPassword()));
        _driverService.update(entity);

        String token = _driverService.generateToken(entity.getId());
        view = new DriverView(entity);
        view.setPassword("");//密码
        view.setAspect(token);//token

        return ObjMsgResponse.OK(view);
    }
}
