/*
 * Handles passenger-side trips: history, current state, submission, rating and cancellation. Each
 * method resolves the passenger from the login user and its type through BaseController before
 * touching trips. Submission is handed to DriverDispatchTravelLogic once the passenger's audit
 * status is 1, and cancellation uses the same logic to notify drivers. Rating updates both the
 * trip and the driver's running score totals. Cancellation unlinks the passenger and drivers from
 * the trip before deleting it.
 */
package com.fenlerel.business.car.service.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.constant.DispatchStateEnum;
import com.fenlerel.business.car.module.driverApp.logic.DriverDispatchTravelLogic;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.fenlerel.business.car.module.mgr.deparment.service.IDepartmentService;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.mgr.passenger.view.PassengerView;
import com.fenlerel.business.car.module.mgr.system.service.ISystemService;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;
import com.fenlerel.business.car.module.mgr.vehicle.service.IVehicleTypeService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.common.utils.BusinessUtils;
import com.mumu.walnut.basicservice.module.user.entity.UserBaseInfoEntity;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class AppTravelLogic{

    private static final Logger logger = LoggerFactory.getLogger(AppTravelLogic.class);

    @Inject
    private ISystemService systemService ;

    @Inject
    private IDriverService driverService ;

    @Inject
    private ITravelService travelService ;

    @Inject
    private IPassengerService passengerService ;

    @Inject
    private   IVehicleTypeService vehicleTypeService;

    @Inject
    DriverDispatchTravelLogic _dispatchLogic;

    @Inject
    ICarService _carService;

    @Inject
    IDepartmentService _departmentService;



    /**
     * Returns one page of the passenger's trips, with pageNum shifted from 1-based to the
     * service's 0-based index. The second query argument is passed as null, and the list is placed
     * under the "itmes" key.
     */
    public MsgResponse passengerHistory(UserBaseInfoEntity userInfo,Integer pageNum, Integer limit)   {
        Passenger4UserEntity passenger = passengerService.getPassenger(userInfo.getId(),BaseController.getUserType(userInfo));
        if(passenger==null){
            return ObjMsgResponse.FAIL("客户不存在");
        }

        TravelEntity param = new TravelEntity();
        param.setPassengerId(passenger.getId());

        List<TravelView> result = Lists.newArrayList();

        List<TravelEntity> list = travelService.findList(param,null,pageNum-1,limit);

        for(TravelEntity entity :list){
            TravelView view = new TravelView(entity);
            result.add(view);
        }

        Map<String,Object> map = Maps.newHashMap();
        map.put("itmes",result);
        return ObjMsgResponse.OK(map);
    }


    /**
     * Builds the same passenger view as AppPassengerLogic.info, attaching the trip only for a
     * positive travelId and the department when one is set, but without the DingTalk corp name.
     */
    public MsgResponse passengerCurrent(UserBaseInfoEntity userInfo)  {

        Passenger4UserEntity passenger = passengerService.getPassenger(userInfo.getId(),BaseController.getUserType(userInfo));
        if(passenger==null){
            return ObjMsgResponse.FAIL("客户不存在");
        }

        PassengerView vo  = new PassengerView(passenger);
        if(passenger.getTravelId()!=null && passenger.getTravelId()>0){
            TravelEntity travelEntity =  travelService.get(passenger.getTravelId());
            vo.copyTravel(travelEntity);
        }

        if(passenger.getDepartmentId()!=null){
            DepartmentEntity departmentEntity =  _departmentService.get(passenger.getDepartmentId());
            vo.copyDepartment(departmentEntity);
        }

        return ObjMsgResponse.OK(vo);
    }


    /**
     * Only passengers whose audit status is exactly 1 may submit; a null status counts as
     * unaudited. callDriver does the dispatching, and its response is returned as is while any
     * exception it throws reaches the caller.
     */
    public MsgResponse passengerSubmit(UserBaseInfoEntity userInfo, TravelView view)   {
        Passenger4UserEntity passenger = passengerService.getPassenger(userInfo.getId(),BaseController.getUserType(userInfo ));
        if(passenger==null){
            return ObjMsgResponse.FAIL("客户不存在");
        }
        if(passenger.getAuditStatus()==null || passenger.getAuditStatus()!=1){
            return ObjMsgResponse.FAIL("客户未审核");
        }
        try{
            return _dispatchLogic.callDriver(passenger,view);
        }catch (Exception ex){
            throw ex;
        }
    }



    public MsgResponse passengerComment(UserBaseInfoEntity userInfo,Long travelId, TravelView view)  {
        Passenger4UserEntity passenger = passengerService.getPassenger(userInfo.getId(),BaseController.getUserType(userInfo));
        TravelEntity travel=  travelService.get(travelId);
        // Gives one failure message whether the trip is missing, the passenger is unknown, or the
        // trip belongs to another passenger.
        if(travel==null || passenger==null || passenger.getId().longValue()!=travel.getPassengerId().longValue()){
            return ObjMsgResponse.FAIL("行程不存在");
        }
        // A trip can be rated only once; an isComment value of 1 marks it as rated.
        if(travel.getIsComment()!=null && travel.getIsComment()==1){
            return ObjMsgResponse.FAIL("行程已经评论");
        }

        // Writes a fresh entity that carries only the id and the comment fields, instead of the
        // loaded trip.
        TravelEntity uptravel = new TravelEntity();
        uptravel.setId(travel.getId());
        uptravel.setIsComment(1);
        uptravel.setComment(view.getComment());
        // The score is stored multiplied by 100 and truncated to an int. For example, 4.5 becomes
        // 450 and 4.567 becomes 456. A missing score throws here.
        uptravel.setScore((int)(view.getScore()*100));
        uptravel.setCommentTime(System.currentTimeMillis());
        travelService.update(uptravel);

        Long driverId = travel.getDriverId();
        if(driverId!=null && driverId>0){
            UserCarDriverEntity driver = driverService.get(driverId);
            if(driver!=null){
                UserCarDriverEntity updriver = new UserCarDriverEntity();
                updriver.setId(driver.getId());
                // The driver keeps a running sum of scaled scores plus a count, with nulls
                // starting at zero. For example, a sum of 900 over 2 ratings plus a new 4.5 rating
                // becomes 1350 over 3.
                Long score = driver.getScore();
                Integer scoreCount = driver.getScoreCount();
                if(score==null){score=0L;}
                if(scoreCount==null){scoreCount = 0;  }
                scoreCount++;
                score+=(long)(view.getScore()*100);
                updriver.setScoreCount(scoreCount);
                updriver.setScore(score);
                driverService.update(updriver);
            }
        }
        // The response is built from the trip as read before the update, so it does not carry the
        // new comment or score.
        return ObjMsgResponse.OK(new TravelView(travel));
    }


    /**
     * Cancels the passenger's current trip unless that trip has already finished or is travelling.
     */
    public MsgResponse passengerCancle(UserBaseInfoEntity userInfo)  {
        Passenger4UserEntity passenger = passengerService.getPassenger(userInfo.getId(),BaseController.getUserType(userInfo));
        if(passenger==null){
            return ObjMsgResponse.FAIL("客户不存在");
        }
        // interned so that all requests for the same travel share one monitor; the travel is read
        // and checked inside it
        String lock = ("travel-"+passenger.getTravelId()).intern();
        synchronized (lock){
            // Because the trip is read inside the lock, the status checks see whatever an earlier
            // cancellation holding the same lock left behind.
            TravelEntity travel=  travelService.get(passenger.getTravelId());
            if(travel==null){
                return ObjMsgResponse.FAIL("客户未开始行程");
            }
            // A null status passes both checks and is cancelled like any other state.
            if(travel.getNstatus()!=null){
                if(travel.getNstatus()==DispatchStateEnum.finished.getIndex()){
                    return ObjMsgResponse.FAIL("客户行程已经结束");
                }else if(travel.getNstatus()==DispatchStateEnum.travelling.getIndex()){
                    return ObjMsgResponse.FAIL("客户行程已经开始");
                }
            }
            try {
                // Steps run in a fixed order. First the trip is marked -1 with an end time, then
                // the passenger's travelId is reset to -1, then each driver bound to the trip is
                // unlinked and notified, and finally the trip is deleted. Any exception is logged
                // and answered with a FAIL carrying code -2000.
                travel.setEndTime(System.currentTimeMillis());
                travel.setNstatus(-1);
                travelService.update(travel);

                // The update goes through a copy made by cloneEntityOnlyId, and the only field set
                // on it is a travelId of -1.
                Passenger4UserEntity cancelUser = BusinessUtils.cloneEntityOnlyId(passenger);
                cancelUser.setTravelId(-1L);
                passengerService.update(cancelUser);

                List<UserCarDriverEntity> driverCarList = driverService.getDriverByTravel(travel.getId());
                if(driverCarList!=null && driverCarList.size()>0){
                    for (UserCarDriverEntity driverEntity : driverCarList) {
                        UserCarDriverEntity updateDriver = BusinessUtils.cloneEntityOnlyId(driverEntity);
                        updateDriver.setTravelId(-1L);
                        driverService.update(updateDriver);
                        // Each driver is notified with the passenger and with the trip as it stood
                        // before deletion.
                        _dispatchLogic.pushTravelCancelMsg(updateDriver.getId(),passenger,travel);
                    }
                }
                travelService.delete(travel.getId());
            }catch (Exception e){
                logger.error(e.getMessage(),e);
                return ObjMsgResponse.FAIL(-2000L, "系统错误");
            }
        }
        // The view is built from the passenger loaded before the update, so it still shows the old
        // travelId.
        return ObjMsgResponse.OK(new PassengerView(passenger));
    }


}
