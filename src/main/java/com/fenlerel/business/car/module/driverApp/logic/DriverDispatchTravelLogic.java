/*
 * Handles passenger ride requests and dispatcher assignment of trips, pushes trip messages to
 * connected drivers, and sends SMS reminders to drivers and to admin and dispatch staff.
 * callDriver checks and saves a new trip, links it to the passenger, then broadcasts a grab
 * message to every driver; distribute assigns a driver and car to a trip under a per-trip lock and
 * pushes a dispatch message to that driver. init must run before anything else, because it builds
 * the three Guava caches and schedules the periodic check. Each cache maps a string key to a
 * millisecond timestamp, and its loader returns 0 for "nothing recorded". The periodic check
 * re-broadcasts unassigned trips older than a minute and texts staff about those older than five
 * minutes.
 */
package com.fenlerel.business.car.module.driverApp.logic;

import com.fenlerel.business.car.common.constant.DispatchStateEnum;
import com.fenlerel.business.car.common.constant.UserRoleTypeEnum;
import com.fenlerel.business.car.common.utils.RoleSecurityUtil;
import com.fenlerel.business.car.module.driverApp.bean.DriverUserBean;
import com.fenlerel.business.car.module.driverApp.listennter.DriverEventDefine;
import com.fenlerel.business.car.module.driverApp.listennter.msg.SCCacelTraverMsg;
import com.fenlerel.business.car.module.driverApp.listennter.msg.SCDriverTraverMsg;
import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.fenlerel.business.car.module.mgr.deparment.service.IDepartmentService;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.fenlerel.business.car.module.mgr.vehicle.entity.VehicleTypeEntity;
import com.fenlerel.business.car.module.mgr.vehicle.service.IVehicleTypeService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.annotation.ServiceSms;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.common.utils.BusinessUtils;
import com.mumu.walnut.basicservice.module.sms.ISMS;
import com.my.basicservcie.INameResourceService;
import com.my.comservice.service.schedule.IScheduleService;
import com.my.mycommon.utils.TimeUtils;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DriverDispatchTravelLogic {

    private static final Logger logger = LoggerFactory
            .getLogger(DriverDispatchTravelLogic.class);

    /**
     * Fetch-type values put into SCDriverTraverMsg: 0 marks a grab broadcast open to any driver, 1
     * marks a trip already assigned to the receiving driver.
     */
    public static final int fetch_type_dispath_grab = 0;
    public static final int fetch_type_dispath_dispatch = 1;
    public static final int fetch_type_dispath_force = 2;//强制分配

    /**
     * The %s is filled with whole minutes since the trip was created. For example, a trip created
     * 7.5 minutes ago gives "7".
     */
    public static final String TRAVEL_TIP_DISPATCH_1 = "有行程超过%s分钟未分配司机，请登陆系统分配。";

    @Inject
    IScheduleService _scheduleService;

    @Inject
    private ITravelService _travelService;

    @Inject
    private IDriverService _driverService;

    @Inject
    private ISysUserService _sysUserService;

    @Inject
    DriverConnectMgr _driverConnectMgr;

    @Inject
    ICarService _carService;

    @Inject
    private IPassengerService _passengerService;

    @Inject
    IVehicleTypeService _vehicleTypeService;

    @Inject
    IDepartmentService _departmentService;


    /**
     * Registry of SMS senders; getSmsService looks up the "default_sms" entry on each send.
     */
    @Inject
    @ServiceSms
    protected INameResourceService<ISMS> _smsProcess = null;

    /**
     * Keyed by staff telephone + "travel-dispatch" + trip id, holding the time of the last
     * successful staff SMS for that trip. Entries expire a day after writing, so each staff member
     * is texted at most once a day per trip.
     */
    LoadingCache<String, Long> _smsSendLogCache;

    /**
     * Keyed "driverId-travelId", holding the time a driver declined a trip. For a day after that,
     * grab pushes to that driver for that trip are skipped.
     */
    LoadingCache<String, Long> _driverNotReceiveTravelCache;

    /**
     * Keyed "telephone-travelId", holding the time of the last successful driver reminder SMS. The
     * 60-minute expiry lets the same reminder go out again after an hour.
     */
    LoadingCache<String, Long> _travelSmsTipCache;

    /**
     * Empty on purpose: Guice fills the injected fields, and init builds the caches and the
     * scheduled task.
     */
    @Inject
    public DriverDispatchTravelLogic() {

    }

    public void init() {
        // The check runs first after a delay of ten TimeUtils seconds, then at a fixed delay of
        // one TimeUtils minute between runs.
        _scheduleService.addFixedDelayTask(new checkTravelThread(this), TimeUtils.SECOND*10, 1 * TimeUtils.MIN);

        _smsSendLogCache = CacheBuilder.newBuilder()
                .maximumSize(10000)
                .expireAfterWrite(1, TimeUnit.DAYS)
                .build(new smsSendLogLoadCache());

        _driverNotReceiveTravelCache = CacheBuilder.newBuilder()
                .maximumSize(10000)
                .expireAfterWrite(1, TimeUnit.DAYS)
                .build(new driverNotReceiveTravelLoadCache());

        _travelSmsTipCache = CacheBuilder.newBuilder()
                .maximumSize(10000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new TravelSmsTipLoadCache());
    }

    private ISMS getSmsService() throws Exception {
        return _smsProcess.get("default_sms");
    }

    /**
     * Records that the driver declined the trip, with the current time as the marker.
     * isDriverNotReceiveTravel reads this marker back, and it lasts until the cache entry expires
     * after a day.
     */
    public void driverNotReceiveTravel(Long driverId, Long travelId) {
        if (driverId == null || travelId == null) {
            return;
        }

        try {
            // The key joins the two ids with a separator, so driver 1 with travel 23 and driver 12
            // with travel 3 stay apart.
            String key = driverId.toString() + "-" + travelId.toString();

            _driverNotReceiveTravelCache.put(key, System.currentTimeMillis());

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * A missing key loads 0 through the cache loader, and any lookup failure is also turned into
     * 0. So only a stored timestamp above 1000 counts as a decline.
     */
    public boolean isDriverNotReceiveTravel(Long driverId, Long travelId) {
        if (driverId == null || travelId == null) {
            return false;
        }
        Long notReceiveTime = 0L;
        try {
            String key = driverId.toString() + "-" + travelId.toString();
            notReceiveTime = _driverNotReceiveTravelCache.get(key);
        } catch (Exception e) {
            notReceiveTime = 0L;
            logger.error(e.getMessage(), e);
        }
        if (notReceiveTime > 1000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Broadcasts a new or still-unassigned trip to all drivers from getAllDriverList. An online
     * driver gets the push, which skips drivers who declined, and also gets an SMS reminder. An
     * offline driver gets only the SMS, and only if they have not declined the trip.
     */
    private void pushGrabTravelMsg(TravelEntity travelEntity) {
        if (travelEntity == null) {
            return;
        }
        List<UserCarDriverEntity> driverList = _driverService.getAllDriverList();

        if (driverList == null || driverList.isEmpty()) {
            logger.warn("发送抢单，没有司机");
            return;
        }
        logger.info("发送行程:{} 抢单消息", travelEntity.getId());
        for (UserCarDriverEntity driverEntity : driverList) {
            if (_driverConnectMgr.isDriverOnline(driverEntity.getId())) {
                pushGrabTravelMsg(driverEntity.getId(), travelEntity, false);
                remindDriverBySms(driverEntity, travelEntity);
            } else {
                //是否忽略过行程
                if (isDriverNotReceiveTravel(driverEntity.getId(), travelEntity.getId())) {
                    logger.info("发送短信提醒，司机:{}-{} 已经拒绝过", driverEntity.getId(), driverEntity.getName());
                } else {
                    remindDriverBySms(driverEntity, travelEntity);
                }
            }
        }
    }

    /**
     * Sends at most one reminder per driver telephone and trip while the 60-minute cache entry
     * lives. Only a successful send is recorded, so a failed send is tried again on the next
     * broadcast.
     */
    private void remindDriverBySms(UserCarDriverEntity driver, TravelEntity travelEntity) {
        if (driver == null || travelEntity == null) {
            return;
        }
        Long sendSmsTime = 0L;
        String smsKey = driver.getTelephone() + "-" + travelEntity.getId();
        try {
            sendSmsTime = _travelSmsTipCache.get(smsKey);
        } catch (Exception e) {

            // A failed cache read counts as "not sent yet", so the reminder still goes out.
            sendSmsTime = 0L;
        }
        if (sendSmsTime > 1000L) {
            //表示最近已经发送过消息了
            return;
        }

        try {
            String smsTipFormate = "乘客{0}叫车，预约时间为:{1},行程为:{2}至{3}。请打开APP接单，谢谢！";
            String bookTime = "";
            // A null booking time, or one of 10000 or less, is treated as an immediate ride. The
            // text then says "立即" instead of a formatted date.
            if (travelEntity.getBookTime() != null && travelEntity.getBookTime() > 10000L) {
                bookTime = TimeUtils.formatYMDHMTime(travelEntity.getBookTime());
            } else {
                bookTime = "立即";
            }
            if (driver == null) {
                return;
            }
            // MessageFormat fills {0} to {3} in order with passenger name, booking time, start
            // address and end address.
            String smsTip = MessageFormat.format(smsTipFormate, travelEntity.getPassengerName(),
                    bookTime, travelEntity.getStartAddress(), travelEntity.getEndAddress());
            // The boolean result decides whether the key is cached; it does not stop the log line
            // below.
            boolean isOk = getSmsService().sendMsg(driver.getTelephone(), smsTip, null);
            logger.info("给司机:{}-{} 发送派单短信提醒:{}", driver.getTelephone(), driver.getName(), smsTip);
            if (isOk) {
                _travelSmsTipCache.put(smsKey, System.currentTimeMillis());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Pushes a grab message to a single driver, looked up by id. It stops if that driver declined
     * the trip. If the lookup returns null, the resulting exception is caught and logged, and
     * nothing is sent.
     */
    private void pushGrabTravelMsg(Long driverId, TravelEntity entity, boolean issendSms) {
        try {

            UserCarDriverEntity driver = _driverService.get(driverId);
            if (isDriverNotReceiveTravel(driver.getId(), entity.getId())) {
                logger.info("司机:{}-{} 已经拒绝过", driver.getId(), driver.getName());
                return;
            }

            SCDriverTraverMsg grabMsg = new SCDriverTraverMsg();
            grabMsg.copyTravelInfo(entity);
            grabMsg.setFetchType(fetch_type_dispath_grab);
            _driverConnectMgr.sendEventMsg(driver.getId(), DriverEventDefine.MSG_SC_TRAVEL_MSG, grabMsg);
            if (issendSms) {
                remindDriverBySms(driver, entity);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

    }

    /**
     * The SMS step comes before the driver-id check, so the reminder goes to the given driver even
     * when the push is then skipped. The push goes to the trip's stored driver id, not to the
     * driver argument.
     */
    private void pushDriverDispatchTravelMsg(UserCarDriverEntity driver, TravelEntity entity, boolean isSendSms) {
        if (entity == null) {
            return;
        }
        try {
            if (isSendSms) {
                remindDriverBySms(driver, entity);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        if (entity.getDriverId() == null || entity.getDriverId() < 1) {
            logger.warn("无法发送派单消息，行程{}没有司机", entity.getId());
            return;
        }

        SCDriverTraverMsg dispatchMsg = new SCDriverTraverMsg();
        dispatchMsg.copyTravelInfo(entity);
        dispatchMsg.setFetchType(fetch_type_dispath_dispatch);

        _driverConnectMgr.sendEventMsg(entity.getDriverId(), DriverEventDefine.MSG_SC_TRAVEL_MSG, dispatchMsg);

    }

    /**
     * 给司机发送取消行程
     *
     * @param driverId
     * @param user
     * @param entity
     */
    public void pushTravelCancelMsg(Long driverId, Passenger4UserEntity user, TravelEntity entity) {
        try {

            if (driverId == null || entity == null) {
                return;
            }
            SCCacelTraverMsg cancelMsg = new SCCacelTraverMsg();
            cancelMsg.copyTravelInfo(entity);
            cancelMsg.copyPassengerInfo(user);

            // driverId only decides whether the method runs at all. The cancel message goes to the
            // driver id stored on the trip.
            _driverConnectMgr.sendEventMsg(entity.getDriverId(),
                    DriverEventDefine.MSG_SC_TRAVEL_CANCEL_MSG, cancelMsg);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * Free cars are the enabled cars of this type (nstatus 0) minus the cars in use at useCarTime,
     * with a floor of 0. For example, 5 enabled and 3 in use gives 2, and 3 enabled and 5 in use
     * gives 0. A failure returns -1, which callDriver treats as no free car because it only
     * accepts 1 or more.
     */
    public int getWorkingCarCount4VehicleType(Long vehicleTypeId, Long useCarTime) {
        if (vehicleTypeId == null || vehicleTypeId < 1L) {
            return 0;
        }
        try {
            int workingCarCount = _travelService.getUsedCarCount(vehicleTypeId, useCarTime);
            CarEntity carparam = new CarEntity();
            carparam.setVehicleType(vehicleTypeId);
            carparam.setNstatus(0);//0 启用的
            int canWorkCarCount = (int) _carService.count(carparam);
            logger.info("当前可以工作的车子数量为：{}", canWorkCarCount);
            if (canWorkCarCount < workingCarCount) {
                return 0;
            } else {
                return canWorkCarCount - workingCarCount;

            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return -1;
        }
    }

    /**
     * 乘客发起叫车
     *
     * @param view
     * @return
     */
    public MsgResponse callDriver(Passenger4UserEntity passenger, TravelView view) {
        //step 0 同一个用户只能拥有一个正在服务行程
        TravelEntity curTravel = null;
        // The passenger's stored travel id blocks a new request only if that trip still exists. A
        // stale id pointing at a deleted trip does not block.
        if (passenger.getTravelId() != null && passenger.getTravelId() > 0) {
            curTravel = _travelService.get(passenger.getTravelId());
        }
        long timeNow=System.currentTimeMillis();
        if(curTravel!=null){
            return ObjMsgResponse.FAIL("客户正在行程中");
        }


        //如果没有预计结束时间，取消叫车
        if(view.getEstimatedEndtime()==null||view.getEstimatedEndtime()<1000){

            return ObjMsgResponse.FAIL("请选择预计结束时间");
        }
        if(view.getEstimatedEndtime()<=timeNow){
            return ObjMsgResponse.FAIL("预计结束时间不能小于当前时间!");
        }

        //检查车型是否存在以及是否有空闲车辆
        VehicleTypeEntity vehicle = _vehicleTypeService.get(view.getVehicleType());
        if (vehicle == null) {
            return ObjMsgResponse.FAIL("汽车类型不存在");
        }
        // Availability is checked against the booked time from the view, not the current time.
        int workingCarCount = getWorkingCarCount4VehicleType(vehicle.getId(), view.getBespokeTime());
        if (workingCarCount < 1) {
            return ObjMsgResponse.FAIL("当前没有空闲的车子了");
        }
        //把消息推送给司机
        logger.info("乘客id:{}-name:{} 叫车", passenger.getId(), passenger.getName());
        TravelEntity entity = view.copy2Submmit();
        entity.setVehicleTypename(vehicle.getName());
        entity.setPassengerId(passenger.getId());
        entity.setHeadImg(passenger.getHeadImg());
        entity.setPassengerName(passenger.getName());
        entity.setPassengerTelephone(passenger.getTelephone());
        entity.setDepartmentId(passenger.getDepartmentId());
        DepartmentEntity department = _departmentService.get(passenger.getDepartmentId());
        entity.setDepartmentName(department == null ? "" : department.getName());
        // A new trip starts in the none state with distance 0. checkTravelTask and onLogin look
        // for trips in exactly this state.
        entity.setNstatus(DispatchStateEnum.none.getIndex());
        entity.setDistance(0L);
        // The saved entity returned by add replaces the local one. Its id is needed for the
        // passenger link and for the grab messages.
        entity = _travelService.add(entity);

        //update passenger travel
        Passenger4UserEntity updatePassengerInfo = BusinessUtils.cloneEntityOnlyId(passenger);
        updatePassengerInfo.setTravelId(entity.getId());
        _passengerService.update(updatePassengerInfo);

        // The broadcast happens only after the trip and passenger are saved, so drivers receive a
        // trip that already has an id.
        pushGrabTravelMsg(entity);
        return ObjMsgResponse.OK(new TravelView(entity));

    }

    public MsgResponse distribute(Long travelId, TravelView view, SysUserEntity dispatcher) {
        MsgResponse check = RoleSecurityUtil.checkDispatchRole(dispatcher);
        if (!check.checkOK()) {
            return check;
        }
        // interned so that concurrent calls for the same travel share one lock
        String lockKey = ("travel-" + travelId).intern();
        synchronized (lockKey) {
            try {

                TravelEntity entity = _travelService.get(travelId);
                if (entity == null) {
                    return ObjMsgResponse.FAIL("entity不存在");
                }
                // Only travelling and finished trips are refused. A trip in the none or dispatched
                // state can be assigned again, which overwrites the previous driver.
                if (entity.getNstatus() != null) {
                    if (entity.getNstatus() == DispatchStateEnum.travelling.getIndex()) {
                        return ObjMsgResponse.FAIL("行程已经开始");
                    }
                    if (entity.getNstatus() == DispatchStateEnum.finished.getIndex()) {
                        return ObjMsgResponse.FAIL("行程已经结束");
                    }
                }
                UserCarDriverEntity driver = _driverService.get(view.getDriverId());
                if (driver == null) {
                    return ObjMsgResponse.FAIL("司机不存在");
                }
                // Only drivers with audit status exactly 1 can be assigned; null counts as not
                // audited.
                if (driver.getAuditStatus() == null || driver.getAuditStatus() != 1) {
                    return ObjMsgResponse.FAIL("司机未审核");
                }
                // -1 marks "no car". It stays on the trip when the driver's car id matches no car.
                entity.setCarId(-1L);
                CarEntity car = _carService.get(driver.getCarId());
                if (car != null) {
                    // A car with status -1 is disabled. It blocks the assignment before any field
                    // of the trip is changed.
                    if (car.getNstatus() == -1) {
                        return ObjMsgResponse.FAIL("司机的车辆该已经停用");
                    }
                    entity.setCarId(driver.getCarId());
                    entity.setPlateNumber(car.getPlateNumber());
                    entity.setVehicleType(car.getVehicleType());
                    if (car.getVehicle() != null) {
                        entity.setVehicleTypename(car.getVehicle().getName());
                    }
                    entity.setVehicleBrand(car.getVehicleBrand());
                }
                // The state, driver and car details are all saved in one update, before the push.
                // The driver's app therefore receives data that is already stored.
                entity.setNstatus(DispatchStateEnum.dispatched.getIndex());
                entity.setDriverId(driver.getId());
                entity.setDriverName(driver.getName());
                entity.setDriverIdentity(driver.getIdentity());
                entity.setDriverTelephone(driver.getTelephone());
                _travelService.update(entity);

                //发送短信和APP ,to deirver
                pushDriverDispatchTravelMsg(driver, entity, true);

                return ObjMsgResponse.OK(new TravelView(entity));
            } catch (Exception e) {
                throw e;
            }

        }

    }

    /**
     * An empty key, or a failed lookup, returns 0. Callers read 0 as "never sent".
     */
    Long getSmsTipTime(String key) {
        if (StringUtils.isEmpty(key)) {
            return 0L;
        }
        try {
            return _smsSendLogCache.get(key);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Collects super admins and dispatchers as SMS recipients, then loads the ten newest
     * unassigned trips by id. Trips older than five minutes trigger staff SMS, and trips older
     * than one minute are broadcast again. For example, a trip 6 minutes old gets both, and one 3
     * minutes old is only broadcast again.
     */
    private void checkTravelTask() throws Exception {
        long timeNow = System.currentTimeMillis();
        List<SysUserEntity> userList = Lists.newArrayList();
        List<SysUserEntity> superAdminList = _sysUserService.findList(UserRoleTypeEnum.superAdmin.getName());
        if (superAdminList != null) {
            userList.addAll(superAdminList);
        }
        List<SysUserEntity> dispatchList = _sysUserService.findList(UserRoleTypeEnum.dispatch.getName());
        if (dispatchList != null) {
            userList.addAll(dispatchList);
        }

        // An empty recipient list only logs here. tipDispatchTravelBySms then returns without
        // sending.
        if (userList.size() < 1) {
            logger.warn("没有管理员或者派单员!");
        }
        TravelEntity param = new TravelEntity();
        param.setNstatus(DispatchStateEnum.none.getIndex());
        // Only the ten trips with the highest ids are checked on each run.
        List<TravelEntity> travelList = _travelService.findList(param, " id desc ", 0, 10);
        if (travelList == null || travelList.size() < 1) {
            logger.warn("没有派单的行程数量:0");
            return;
        } else {
            logger.warn("没有派单的行程数量:{}", travelList.size());

            for (TravelEntity travel : travelList) {
                long dif = timeNow - travel.getCreateTime();

                if (dif > TimeUnit.MINUTES.toMillis(1) * 5) {
                    tipDispatchTravelBySms(travel, userList);
                }

                if (dif > TimeUnit.MINUTES.toMillis(1)) {
                    //如果没有分配，重新推送APP抢单
                    pushGrabTravelMsg(travel);
                }

            }
        }
    }

    /**
     * Sends a newly logged-in driver only the newest unassigned trip, as a grab push with no SMS.
     * The push still skips the trip if this driver declined it.
     */
    public void onLogin(DriverUserBean driverUserBean) {
        if (driverUserBean == null) {
            return;
        }
        try {
            TravelEntity param = new TravelEntity();
            param.setNstatus(DispatchStateEnum.none.getIndex());
            List<TravelEntity> travelList = _travelService.findList(param, " id desc ", 0, 10);
            if (travelList == null || travelList.size() < 1) {
                logger.warn("onLogin 没有派单的行程数量:0");
                return;
            } else {
                logger.warn("onLogin 没有派单的行程数量:{}", travelList.size());

                TravelEntity travel = travelList.get(0);


                pushGrabTravelMsg(driverUserBean.getDriver().getId(), travel, false);

            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Texts each staff member how many whole minutes the trip has waited. A staff member is
     * skipped if a successful SMS for this trip is cached from the last day. Only successful sends
     * are cached. Because the try block wraps the whole loop, an exception ends the loop for the
     * remaining staff and is logged.
     */
    private void tipDispatchTravelBySms(TravelEntity travel, List<SysUserEntity> userList) {

        if (travel == null) {
            return;
        }
        if (userList == null || userList.size() < 1) {
            return;
        }

        long timeNow = System.currentTimeMillis();
        try {
            long dif = timeNow - travel.getCreateTime();
            // Integer division drops the partial minute. For example, 299999 ms gives 4 minutes.
            long difm = dif / TimeUnit.MINUTES.toMillis(1);
            //发送消息到管理员
            String ss = String.format(TRAVEL_TIP_DISPATCH_1, difm + "");
            for (SysUserEntity user : userList) {
                String smsSendKey = user.getTelephone() + "travel-dispatch" + travel.getId();
                Long lastTime = getSmsTipTime(smsSendKey);
                if (lastTime > 1000L) {
                    logger.warn("该行程已经提醒");
                    continue;
                }

                boolean isOk = getSmsService().sendMsg(user.getTelephone(), ss, null);
                if (!isOk) {
                    logger.info("发送短信失败。派单提醒,行程ID:{}, 乘客:{}-{} 提醒人员:{}", travel.getId(), travel.getPassengerName(), travel.getPassengerTelephone(), user.getTelephone());
                } else {
                    logger.info("发送派单提醒,行程ID:{}, 乘客:{}-{} 提醒人员:{}", travel.getId(), travel.getPassengerName(), travel.getPassengerTelephone(), user.getTelephone());
                    _smsSendLogCache.put(smsSendKey, System.currentTimeMillis());
                }

            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Loads 0 for any key missing from _smsSendLogCache, so get always returns a value. 0 stays
     * below the 1000 threshold and means "not sent".
     */
    static private class smsSendLogLoadCache extends CacheLoader<String, Long> {

        public smsSendLogLoadCache() {
            super();
        }

        @Override
        public Long load(String key) throws Exception {
            return 0L;
        }
    }

    /**
     * Loads 0 for unknown driver and trip pairs, which isDriverNotReceiveTravel reads as "not
     * declined".
     */
    static private class driverNotReceiveTravelLoadCache extends CacheLoader<String, Long> {

        public driverNotReceiveTravelLoadCache() {
            super();
        }

        @Override
        public Long load(String key) throws Exception {
            return 0L;
        }
    }

    /**
     * Loads 0 for unknown telephone and trip pairs, which remindDriverBySms reads as "no recent
     * reminder".
     */
    static private class TravelSmsTipLoadCache extends CacheLoader<String, Long> {

        public TravelSmsTipLoadCache() {
            super();
        }

        @Override
        public Long load(String key) throws Exception {
            return 0L;
        }
    }

    /**
     * The task that init schedules. It runs checkTravelTask and catches every exception, so a
     * failed run is logged and does not reach the scheduler.
     */
    private static class checkTravelThread implements Runnable {
        DriverDispatchTravelLogic _logic;

        public checkTravelThread(DriverDispatchTravelLogic logic) {
            _logic = logic;
        }

        @Override
        public void run() {
            try {
                _logic.checkTravelTask();
                logger.info("checkTravelTask");
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }
}
