/*
 * Resolves the signed-in user to a passenger record and serves the profile read, registration or
 * edit, and a status poll. Every method first looks up the passenger by the user's id together
 * with the user type derived by BaseController. A passenger created here starts with audit status
 * 0, and only a passenger whose audit status is 1 receives trip and driver data from the poll.
 * Responses are views enriched from the travel, department, car, driver and DingTalk services.
 */
package com.fenlerel.business.car.service.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.fenlerel.business.car.module.mgr.deparment.service.IDepartmentService;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.mgr.passenger.view.PassengerPingView;
import com.fenlerel.business.car.module.mgr.passenger.view.PassengerView;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;
import com.fenlerel.business.car.module.taobao.DingTalkEnv;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.mumu.walnut.basicservice.module.user.entity.UserBaseInfoEntity;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class AppPassengerLogic{

    private static final Logger logger = LoggerFactory.getLogger(AppPassengerLogic.class);

    @Inject
    private IPassengerService passengerService;

    @Inject
    private IDriverService driverService;

    @Inject
    private ITravelService travelService;

    @Inject
    IDingTalkUserInfoLogic _dingTalkUserLogic;

    @Inject
    IDepartmentService _departmentService;

    @Inject
    ICarService _carService;



    /**
     * Fails when no passenger exists yet. Otherwise it attaches the current trip only when
     * travelId is positive, so the -1 written on cancellation counts as no trip. It also attaches
     * the department whenever an id is set, and, for DingTalk users, the corporation name resolved
     * from the stored corp id.
     */
    public MsgResponse info(UserBaseInfoEntity baseInfoEntity)   {

        Long userId = baseInfoEntity.getId();
        Integer userType  = BaseController.getUserType(baseInfoEntity  );
        Passenger4UserEntity passenger = passengerService.getPassenger(userId,userType);
        if(passenger==null){
            return ObjMsgResponse.FAIL("请先进入首页");
        }
        PassengerView vo = new PassengerView(passenger);
        if(passenger.getTravelId()!=null && passenger.getTravelId()>0){
            TravelEntity travelEntity =  travelService.get(passenger.getTravelId());
            vo.copyTravel(travelEntity);
        }
        if(passenger.getDepartmentId()!=null){
            DepartmentEntity departmentEntity =  _departmentService.get(passenger.getDepartmentId());
            vo.copyDepartment(departmentEntity);
        }
        if(userType== UserTypeEnum.dingtalk.getIndex()){
            DingTalkUserInfoEntity dingUserInfo= _dingTalkUserLogic.get(userId);
            // A DingTalk user without a stored info row still gets a successful response, just
            // without a corp name.
            if(dingUserInfo!=null){
                vo.setCorpName(DingTalkEnv.getCorpName(dingUserInfo.getCorpId()));
            }
        }


        return ObjMsgResponse.OK(vo);
    }


    /**
     * Only looks up the passenger and returns its view, failing when none exists; no state is
     * changed here.
     */
    public MsgResponse logout(UserBaseInfoEntity baseInfoEntity)   {
        Long userId = baseInfoEntity.getId();
        Integer userType  = BaseController.getUserType(baseInfoEntity  );
        Passenger4UserEntity passenger = passengerService.getPassenger(userId,userType);
        if(passenger==null){
            return ObjMsgResponse.FAIL("用户不存在");
        }
        PassengerView vo = new PassengerView(passenger);
        return ObjMsgResponse.OK(vo);
    }


    /**
     * Creates the passenger when none exists, otherwise applies the view's fields to the stored
     * record. Creation requires a non-empty name, a non-empty telephone and a department id that
     * resolves to an existing department. The existing-record path runs none of these checks.
     */
    public MsgResponse update(UserBaseInfoEntity baseInfoEntity , PassengerView view)  {

        Long userId = baseInfoEntity.getId();
        Integer userType  = BaseController.getUserType(baseInfoEntity  );
        Passenger4UserEntity passenger = passengerService.getPassenger(userId,userType);
        if(passenger==null){
            if(StringUtils.isEmpty(view.getName())){
                return ObjMsgResponse.FAIL("请输入名称");
            }
            if(StringUtils.isEmpty(view.getTelephone())){
                return ObjMsgResponse.FAIL("请输入电话");
            }
            if(view.getDepartmentId()==null){
                return ObjMsgResponse.FAIL("请选择部门");
            }
            DepartmentEntity departmentEntity =  _departmentService.get(view.getDepartmentId());
            if(departmentEntity==null){
                return ObjMsgResponse.FAIL("请选择部门");
            }
            // User id and type, nickname, avatar and region come from the login profile, replacing
            // whatever copy2Save took from the view.
            passenger = view.copy2Save();
            passenger.setUserId(userId);
            passenger.setUserType(userType);
            passenger.setNickName(baseInfoEntity.getNickName());
            passenger.setName(view.getName());
            if(StringUtils.isEmpty(passenger.getName())){
                passenger.setName(baseInfoEntity.getNickName());
            }
            passenger.setHeadImg(BaseController.getUserHeadImg(baseInfoEntity));
            passenger.setProvince(baseInfoEntity.getProvince());
            passenger.setCity(baseInfoEntity.getCity());
            // Status and audit status both start at 0. The new passenger cannot submit trips, or
            // see trip data from ping, until the audit status becomes 1.
            passenger.setNstatus(0);
            passenger.setAuditStatus(0);
            passenger.setCreateTime(System.currentTimeMillis());
            passenger.setTelephone(view.getTelephone());
            passenger.setDepartmentId(view.getDepartmentId());
            // Keeps the instance returned by add, so the response is built from what the service
            // hands back rather than from the local object.
            passenger =  passengerService.add(passenger);
        }else{
            view.update(passenger);
            passengerService.update(passenger);
        }
        return ObjMsgResponse.OK(new PassengerView(passenger));
    }


    /**
     * Returns an empty ping view, still as OK, for an unknown passenger or one whose audit status
     * is null or anything other than 1.
     */
    public MsgResponse ping(UserBaseInfoEntity baseInfoEntity)  {
        PassengerPingView result = new PassengerPingView();
        Long userId = baseInfoEntity.getId();
        Integer userType  = BaseController.getUserType(baseInfoEntity  );
        Passenger4UserEntity passenger = passengerService.getPassenger(userId,userType);
        if(passenger==null){
            return ObjMsgResponse.OK(result);
        }else if(passenger.getAuditStatus()==null ||  passenger.getAuditStatus()!=1){
            return ObjMsgResponse.OK(result);
        }
        TravelEntity travel = null;
        if(passenger.getTravelId()!=null && passenger.getTravelId()>0){
            travel = travelService.get(passenger.getTravelId());
        }
        // The driver is looked up from the trip's driverId, and that driver's car is attached. A
        // trip with no matching driver is returned without driver data.
        if(travel!=null){
            TravelView travelView = new TravelView(travel);
            result.setTravel(travelView);
            Long driverId = travel.getDriverId();
            UserCarDriverEntity driver = driverService.get(driverId);
            if(driver!=null){
                DriverView driverView = new DriverView(driver);
                CarEntity car = _carService.get(driver.getCarId());
                driverView.copyCar(car);
                result.setDriver(driverView);
            }
        }
        return ObjMsgResponse.OK(result);
    }

}
