/*
 * Handles passengers signed in through DingTalk. Each public method first resolves the token to a
 * DingTalk user and answers TOKEN_ERROR when the token is unknown. info finds the passenger for
 * that user or creates one from the DingTalk profile, and logout only returns the existing
 * passenger. update creates a passenger from a submitted form but refuses to edit an existing one.
 * ping reports the passenger's current trip and driver, and ends any trip that no driver has taken
 * within five minutes, updating both the trip and the passenger.
 */
package com.fenlerel.business.car.module.taobao.logic;

import com.fenlerel.business.car.common.constant.AppConstant;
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
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.module.user.constant.UserTypeEnum;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DingTalkAppPassengerLogic {
    private static final Logger logger = LoggerFactory.getLogger(DingTalkAppPassengerLogic.class);

    @Inject
    private IDingTalkUserInfoLogic _dingTalkUserLogic;
    @Inject
    private IPassengerService passengerService;
    @Inject
    private IDriverService driverService;
    @Inject
    private ITravelService travelService;
    @Inject
    IDepartmentService _departmentService;


    public MsgResponse info(String token) {
        DingTalkUserInfoEntity dingTalkUser = this._dingTalkUserLogic.getUserByToken(token);
        if (dingTalkUser == null) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "钉钉用户未登陆");
        }

        // The passenger is checked once outside the lock, so the common case, an existing
        // passenger, takes no lock.
        Passenger4UserEntity passenger = this.passengerService.getPassengerByDingTalk(dingTalkUser.getId());
        if (passenger == null) {
            // interned so that first calls of one user share one lock; the passenger is looked up
            // again inside it
            synchronized (("" + dingTalkUser.getId()).intern()) {
                passenger = this.passengerService.getPassengerByDingTalk(dingTalkUser.getId());
                if (passenger == null) {
                    // The passenger is created unapproved (auditStatus 0), so ping answers with an
                    // empty result until the audit status becomes 1.
                    passenger = new Passenger4UserEntity();
                    passenger.setUserId(dingTalkUser.getId());
                    passenger.setUserType(UserTypeEnum.dingtalk.getIndex());
                    passenger.setNickName(dingTalkUser.getNickName());
                    passenger.setHeadImg(dingTalkUser.getAvatar());
                    passenger.setName(dingTalkUser.getNickName());

                    // Province and city come from the DingTalk profile here, whereas update stores
                    // empty strings for them.
                    passenger.setProvince(dingTalkUser.getProvince());
                    passenger.setCity(dingTalkUser.getCity());

                    passenger.setNstatus(0);
                    passenger.setAuditStatus(0);
                    passenger.setCreateTime(System.currentTimeMillis());
                    this.passengerService.add(passenger);
                }
            }
        }


        return ObjMsgResponse.OK(PassengerView.copy2View(passenger));
    }

    public MsgResponse logout(String token) {
        DingTalkUserInfoEntity dingTalkUser = this._dingTalkUserLogic.getUserByToken(token);
        if (dingTalkUser == null) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "钉钉用户未登陆");
        }

        Passenger4UserEntity passenger = this.passengerService.getPassengerByDingTalk(dingTalkUser.getId());
        // Unlike info, this method does not create a missing passenger.
        if (passenger == null) {
            return ObjMsgResponse.FAIL("用户不存在");
        }
        PassengerView view = PassengerView.copy2View(passenger);
        return ObjMsgResponse.OK(view);
    }


    public MsgResponse update(String token,PassengerView view) {
        DingTalkUserInfoEntity dingTalkUser = this._dingTalkUserLogic.getUserByToken(token);
        if (dingTalkUser == null) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "钉钉用户未登陆");
        }
        Passenger4UserEntity passenger = this.passengerService.getPassengerByDingTalk(dingTalkUser.getId());
        // Only the first submission is accepted. With no passenger yet, the name, telephone and
        // department are checked in that order, and the first failure is returned.
        if (passenger == null) {
            //新增，判断各种参数

            //姓名
            if (StringUtils.isEmpty(view.getName())) {
                return ObjMsgResponse.FAIL("请输入名称");
            }
            //电话
            if (StringUtils.isEmpty(view.getTelephone())) {
                return ObjMsgResponse.FAIL("请输入电话");
            }

            //部门
            if (view.getDepartmentId() == null) {
                return ObjMsgResponse.FAIL("请选择部门");
            } else {
                DepartmentEntity departmentEntity = this._departmentService.get(view.getDepartmentId());
                if (departmentEntity == null) {
                    return ObjMsgResponse.FAIL("请选择部门");
                }
            }

            // Fields copied from the view are then overwritten with the DingTalk identity, status
            // 0, audit status 0 and the current time, so the client cannot set them.
            passenger = view.copy2Save();
            passenger.setUserId(dingTalkUser.getId());
            passenger.setUserType(UserTypeEnum.dingtalk.getIndex());
            passenger.setNickName(dingTalkUser.getNickName());
            passenger.setName(view.getName());
            if (StringUtils.isEmpty(passenger.getName())) {
                passenger.setName(dingTalkUser.getNickName());
            }
            passenger.setHeadImg(dingTalkUser.getAvatar());
            passenger.setProvince("");
            passenger.setCity("");
            passenger.setNstatus(0);
            passenger.setAuditStatus(0);
            passenger.setCreateTime(System.currentTimeMillis());

            passenger.setTelephone(view.getTelephone());
            passenger.setDepartmentId(view.getDepartmentId());
            // The response is built from the entity that add returns, not the one passed in.
            passenger = this.passengerService.add(passenger);
            return ObjMsgResponse.OK(PassengerView.copy2View(passenger));
        }

        // This method never edits an existing passenger.
        return ObjMsgResponse.FAIL("钉钉用户，无需编辑");
    }


    /**
     * An unknown token answers TOKEN_ERROR; otherwise OK. An empty result means no passenger, no
     * approval, or no active trip.
     */
    public MsgResponse ping(String token) {
        // Every early return leaves this empty, so the client sees OK with no travel and no
        // driver.
        PassengerPingView result = new PassengerPingView();
        DingTalkUserInfoEntity dingTalkUser = this._dingTalkUserLogic.getUserByToken(token);
        if (dingTalkUser == null) {
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "钉钉用户未登陆");
        }

        //检查用户是否存在
        Passenger4UserEntity passenger = this.passengerService.getPassengerByDingTalk(dingTalkUser.getId());
        if (passenger == null) {
            return ObjMsgResponse.OK(result);
        }
        // Only audit status 1 counts as approved; null or any other value stops here.
        if (passenger.getAuditStatus() == null || passenger.getAuditStatus() != 1) {
            //未审核，不用继续判断
            return ObjMsgResponse.OK(result);
        }

        // isTravel equal to 1 marks an ongoing trip; any other value means there is no active
        // trip.
        if (passenger.getIsTravel() == null || passenger.getIsTravel() != 1) {
            return ObjMsgResponse.OK(result);
        }

        TravelEntity travel = passenger.getTravel();
        // A null or non-positive driver id means no driver has accepted the trip yet.
        if (travel.getDriverId()==null || travel.getDriverId() <= 0) {
            //未有司机抢单，且创建时间大于5分钟，结束行程
            if (travel.getCreateTime() + TimeUnit.MINUTES.toMillis(5) < System.currentTimeMillis()) {
                travel.setEndTime(System.currentTimeMillis());
                // The trip is closed with status -1, and the passenger is freed with isTravel 0
                // and travelId -1. The closed trip is still returned so the client can show it.
                travel.setNstatus(-1);
                this.travelService.update(travel);

                passenger.setIsTravel(0);
                passenger.setTravelId(-1L);
                this.passengerService.update(passenger);

                result.setTravel(TravelView.copy2View(travel));
                return ObjMsgResponse.OK(result);
            }

        }

        // This point is reached for taken trips and for untaken ones still inside five minutes. A
        // driver is attached only when the id is non-null and the lookup finds a record.
        result.setTravel(TravelView.copy2View(travel));
        //司机信息
        Long driverId = travel.getDriverId();
        if (driverId != null) {
            UserCarDriverEntity driver = this.driverService.get(driverId);
            if (driver != null) {
                result.setDriver(DriverView.copy2View(driver));
            }
        }
        return ObjMsgResponse.OK(result);
    }

}
