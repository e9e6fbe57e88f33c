/*
 * Serves the driver app's trip actions: history and pending lists, the current trip, grabbing,
 * receiving or declining a trip, starting, switching car, confirming a booked trip, completing and
 * cancelling. Each public method first resolves the driver from the token and returns the
 * login-check response if that fails. A trip moves from none or dispatched to fetch (grabTravel,
 * driverReceive), then to travelling (driverStartTravel) and then to finished (driverComplete);
 * cancelling sets -1. Methods that change a trip's state synchronize on the interned string
 * "travel-<id>" so that requests for the same trip in one JVM run one after another. After a trip
 * finishes or is cancelled, its distance is computed on the IO service. Messages to DingTalk
 * passengers are queued on the global message dispatcher.
 */
package com.fenlerel.business.car.module.driverApp.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.constant.DispatchStateEnum;
import com.fenlerel.business.car.common.utils.GeoUtilEx;
import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
import com.fenlerel.business.car.module.mgr.location.entity.DriverLocationEntity;
import com.fenlerel.business.car.module.mgr.location.service.IDriverLocationService;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.mgr.statistics.service.IDriverStatisticsService;
import com.fenlerel.business.car.module.mgr.system.service.ISystemService;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;
import com.fenlerel.business.car.module.mgr.vehicle.service.IVehicleTypeService;
import com.fenlerel.business.car.module.taobao.DingTalkEnv;
import com.fenlerel.business.car.module.taobao.auth.DingTalkAuthHelper;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.fenlerel.business.car.module.taobao.message.DingTalkMessageHelper;
import com.fenlerel.business.car.service.global.impl.GlobalServiceImpl;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.common.utils.BusinessUtils;
import com.mumu.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.my.mycommon.async.AbstractBindTaskOper;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guice singleton, so one instance and its injected fields are shared by all requests; only the
 * per-trip string locks order concurrent changes to the same trip.
 */
@Singleton
public class AppDriverTravelLogic {
	
	private static final Logger logger = LoggerFactory.getLogger(AppDriverTravelLogic.class);
	
	@Inject
	private ISystemService systemService;
	@Inject
	private IDriverService driverService;
	@Inject
	private ITravelService travelService;
	@Inject
	private IPassengerService passengerService;
	@Inject
	private IVehicleTypeService vehicleTypeService;
	@Inject
	private IDriverStatisticsService driverStatisticsService;
	@Inject
	IDriverLocationService _driverLocationService;
	@Inject
	ICarService _carService;

	@Inject
	IDingTalkUserInfoLogic _dingtalkUserLogic;
	@Inject
	DingTalkAuthHelper _dingtalkAuthHelp ;
	@Inject
	DriverDispatchTravelLogic _dispatchTravelLogic;

	/**
	 * Global configuration bound under this name; only the key "app.passenger.dingtalkcar.index"
	 * is read here, as the base URL of links sent to passengers.
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String,String> _conf;

	
	/**
	 * 历史行程
	 * @param token
	 * @param pageNum
	 * @param limit
	 * @return
	 */
	public MsgResponse driverHistory(String token,Integer pageNum,Integer limit){
		// Passed to checkLogin, and this same object is returned as is when the check fails; the
		// same pattern opens every public method below.
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;		
		
		TravelEntity param = new TravelEntity();
		param.setDriverId(driver.getId());
		List<TravelView> result = Lists.newArrayList();
		// Offset from a 1-based page: pageNum 3 and limit 10 give offset 20, so rows 21 to 30. A
		// null pageNum or limit throws when it is unboxed.
		List<TravelEntity>list = travelService.findList(param,null,(pageNum-1)*limit, limit);
		for(TravelEntity entity:list){
			TravelView view = new TravelView(entity);
			result.add(view);
		}		
		Map<String, Object> map = Maps.newHashMap();
		// The key is spelled "itmes" here and in driverBespokeHistory, while getTravelList uses
		// "items", so clients must read each key exactly as written.
		map.put("itmes",result);			
		return ObjMsgResponse.OK(map);		
	}	

	/**
	 * 司机的预定的行程
	 * @param token
	 * @param pageNum
	 * @param limit
	 * @return
	 */
	public MsgResponse driverBespokeHistory(String token,Integer pageNum,Integer limit){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;		
		
		List<TravelView> result = Lists.newArrayList();
		// Only dispatched trips of this driver with times between 0 and now are listed; the fifth
		// argument is pageNum-1, not an offset scaled by limit as in driverHistory.
		List<TravelEntity>list = travelService.getBookTravelByDriver(driver.getId(), DispatchStateEnum.dispatched.getIndex(), 0l, System.currentTimeMillis(), pageNum-1, limit);
		for(TravelEntity entity:list){
			TravelView view = new TravelView(entity);
			result.add(view);
		}		
		Map<String, Object> map = Maps.newHashMap();
		map.put("itmes",result);			
		return ObjMsgResponse.OK(map);		
	}	

	
	/**
	 * 当前行程
	 * @param token
	 * @return
	 */
	public MsgResponse driverCurrent(String token){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;		
		
		// After driverComplete, or after cancelling the current trip, the driver's travelId is -1,
		// and the view is built from whatever get returns for that id.
		TravelEntity curTravel = travelService.get(driver.getTravelId());	
		
		DriverView view = new DriverView(driver);
		view.copyTravel(curTravel);	
		
		return ObjMsgResponse.OK(view);		
		
	}
	
	
	/**
	 * 确认到达
	 * @param token
	 * @return
	 */
	public MsgResponse driverComplete(String token){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;			
		
		// Completion acts on the driver's bound current trip, not on an id sent by the client.
		TravelEntity travel = travelService.get(driver.getTravelId());
		if(travel==null){
			return ObjMsgResponse.FAIL("司机没有行程");
		}
		
		Long passengerId = travel.getPassengerId();
		Passenger4UserEntity passenger = passengerService.get(passengerId);
		if(passenger==null){
			return ObjMsgResponse.FAIL(-100l, "乘客不存在");
		}
		
		// The trip is marked finished and its end time stored before the passenger and driver are
		// unbound; statistics later read this updated object.
		travel.setNstatus(DispatchStateEnum.finished.getIndex());
		travel.setEndTime(System.currentTimeMillis());
		travelService.update(travel);
		
		// A fresh entity carrying only the passenger id and travelId -1, which marks the passenger
		// as having no current trip.
		Passenger4UserEntity uppassenger = new Passenger4UserEntity();
		uppassenger.setId(passenger.getId());
		uppassenger.setTravelId(-1l);
		passengerService.update(uppassenger);
		
		// travelId -1 and carId -1 clear the driver's current trip and car, and the integral goes
		// back to 0.
		UserCarDriverEntity updriver = BusinessUtils.cloneEntityOnlyId(driver);
		updriver.setTravelId(-1l);
		updriver.setIntegral(0l);
		updriver.setCarId(-1l);
		driverService.update(updriver);
		
		driverStatisticsService.statistics(travel);
		
		// Built from the driver object loaded before the update, so the view still shows the old
		// travelId and carId.
		DriverView dview = new DriverView(driver);
		dview.copyTravel(travel);

		// Queued so that the response does not wait for the messaging calls; the task captures the
		// loaded passenger and the finished travel.
		GlobalServiceImpl.getMsgDispatcher().put(new Runnable() {
			@Override
			public void run() {
				sendTravelCommentTip(passenger, travel);
			}
		});
		//计算行程的公里数
		computeTravelDistanceAsync(travel);
		return  ObjMsgResponse.OK(dview);		
	}
	

	/**
	 * 取消行程
	 * @param token
	 * @return
	 */
	public MsgResponse driverCancelTravel(String token,Long travelId){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;			
		
		// Lock on the interned "travel-<id>" string. grabTravel, notReceiveTravel, driverReceive,
		// driverStartTravel and driverBespoke use the same key format, so in this JVM they run one
		// at a time for a given trip.
		synchronized(("travel-"+travelId).intern()){
			
			//只能取消自己的行程
			TravelEntity travel = travelService.get(travelId);
			// The trip must belong to the calling driver; a trip owned by someone else gets the
			// same message as a missing trip.
			if(travel==null || !driver.getId().equals(travel.getDriverId())){
				return ObjMsgResponse.FAIL("行程不存在");
			}
			
			// Only trips that are not travelling, not finished and not already cancelled (negative
			// status) reach the cancel step, for example fetch or dispatched trips.
			if(travel.getNstatus()==DispatchStateEnum.travelling.getIndex()){
				return ObjMsgResponse.FAIL("行程已经开始，无法取消");
			}
			if(travel.getNstatus()==DispatchStateEnum.finished.getIndex()){
				return ObjMsgResponse.FAIL("行程已经结束，无需取消");
			}
			if(travel.getNstatus() < 0 ){
				return ObjMsgResponse.FAIL("行程已经取消，无需取消");
			}
			
			travel.setEndTime(System.currentTimeMillis());
			// -1 is the cancelled status; both this method and grabTravel treat any negative
			// status as cancelled.
			travel.setNstatus(-1);
			travelService.update(travel);
			
			Long passengerId = travel.getPassengerId();
			Passenger4UserEntity passenger = passengerService.get(passengerId);
			// A missing passenger is allowed here, whereas driverComplete fails in that case.
			if(passenger!=null){
				Passenger4UserEntity cancelUser = BusinessUtils.cloneEntityOnlyId(passenger);
				cancelUser.setTravelId(-1l);
				passengerService.update(cancelUser);
			}
			
			//司机当前行程解绑
			if(travelId.equals(driver.getTravelId())){
				UserCarDriverEntity updriver = BusinessUtils.cloneEntityOnlyId(driver);
				updriver.setTravelId(-1l);
				driverService.update(updriver);
			}
			
			// Statistics also run for cancelled trips, which now have status -1.
			driverStatisticsService.statistics(travel);
			
			DriverView dview = new DriverView(driver);
			dview.copyTravel(travel);
			
			//计算行程的公里数
			computeTravelDistanceAsync(travel);
			return  ObjMsgResponse.OK(dview);		
		}
	}
		
	
	
	
	/**
	 * Only passengers whose userType is the dingtalk index get a message; for others nothing is
	 * sent. Exceptions are logged and swallowed so that they do not escape the dispatcher task.
	 */
	private void sendTravelCommentTip(Passenger4UserEntity passenger,TravelEntity travel){
		try {
			logger.info("给乘客:{}-{} 发送评价链接消息", passenger.getId(),passenger.getName());
			if(passenger.getUserType()==UserTypeEnum.dingtalk.getIndex()){
				// The passenger's userId is the key used to look up the DingTalk user record.
				DingTalkUserInfoEntity dingtalkUser = _dingtalkUserLogic.get(passenger.getUserId());
				sendTravelCommentTip(dingtalkUser, travel);
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}
	
	
	/**
	 * Sends the "trip finished, tap to comment" message with the access token for the passenger's
	 * corp and that corp's agent id. Any failure is only logged.
	 */
	private void sendTravelCommentTip(DingTalkUserInfoEntity passenger,TravelEntity travel){
		try {
			String accessToken = _dingtalkAuthHelp.getAccessToken(passenger.getCorpId());
			String configUrl = _conf.get("app.passenger.dingtalkcar.index");
			String formatUrl =configUrl+
					"?corpId=%s&module=comment&travelId=%s";
			// The Long id is turned into text for %s. For example, corpId "c1" and id 42 give
			// <base>?corpId=c1&module=comment&travelId=42.
			String commentUrl = String.format(formatUrl, passenger.getCorpId(),travel.getId()+"");
			logger.info("commentUrl:{} token:{},openId:{}",commentUrl,accessToken,passenger.getOpenid() );
			String tipText = String.format("您的行程(%s到%s)已经结束", travel.getStartAddress(),travel.getEndAddress());
			String title ="您的行程已经结束，点击评价";
			//发送dingtalk消息
			DingTalkMessageHelper.send(accessToken, DingTalkEnv.getAgentId(passenger.getCorpId()),passenger.getOpenid(), title, tipText, commentUrl, "https://i01.lw.aliimg.com/media/lADOJ_PJ6cygzKA_160_160.jpg");
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}
	
	

	/**
	 * 抢单
	 * @param token
	 * @param travelId
	 * @return
	 */
	public MsgResponse grabTravel(String token,Long travelId){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;
		//1。判断是否经过审核
		if((driver.getAuditStatus()==null) || (driver.getAuditStatus()!=1)){
			return ObjMsgResponse.FAIL("您未经过审核");
		}
		
		long curTime = System.currentTimeMillis();
		synchronized(("travel-"+travelId).intern()){
			TravelEntity travel = travelService.get(travelId);	
			if(travel==null)
			{
				return ObjMsgResponse.FAIL(-100l, "行程已经取消");
			}
			if(travel.getNstatus()<0){
				return ObjMsgResponse.FAIL("行程已经取消");
			}
			// Any positive driverId means the trip is already taken; null or a value of zero or
			// less counts as free.
			if(travel.getDriverId()!=null && travel.getDriverId() > 0){
				return ObjMsgResponse.FAIL("该行程已经分配了!");
			}
	        // Only the fields set below are put on this clone before the update. carId starts at
	        // -1 and is replaced only when the driver's car is found.
	        TravelEntity grabTravel = BusinessUtils.cloneEntityOnlyId(travel);

	        grabTravel.setCarId(-1l); 
	        CarEntity car = _carService.get(driver.getCarId());
	        if(car!=null){
	        	grabTravel.setCarId(driver.getCarId());
	        	grabTravel.setPlateNumber(car.getPlateNumber());
	        	grabTravel.setVehicleType(car.getVehicleType());
	        	grabTravel.setVehicleTypename(car.getVehicle()==null?"":car.getVehicle().getName());
	        	grabTravel.setVehicleBrand(car.getVehicleBrand());
	        }

	        grabTravel.setDriverId(driver.getId());
	        grabTravel.setDriverName(driver.getName());
	        grabTravel.setDriverIdentity(driver.getIdentity());
	        grabTravel.setDriverTelephone(driver.getTelephone());

	        // fetch is the "received by a driver" state that driverStartTravel requires later.
	        grabTravel.setNstatus(DispatchStateEnum.fetch.getIndex());
	        travelService.update(grabTravel);
	        
	        // Re-read after the update so that the response reflects the stored row rather than
	        // the partial clone.
	        travel = travelService.get(travelId);
	        return ObjMsgResponse.OK(new TravelView(travel));		
		}
	}
	
	
	/**
	 * 不接受订单
	 * @param token
	 * @param travelId
	 * @return
	 */
	public MsgResponse notReceiveTravel(String token,Long travelId,Integer fetchType){
		// The whole body is wrapped, so any exception becomes failure code -2000.
		try {
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;
		
		synchronized(("travel-"+travelId).intern()){
			TravelEntity travel = travelService.get(travelId);
			if(travel==null){
				return ObjMsgResponse.FAIL("行程不存在");
			}
			//已经进行中
			if(travel.getNstatus() == DispatchStateEnum.travelling.getIndex()){
				return ObjMsgResponse.OK("OK");
			}
			//已经完成
			if(travel.getNstatus()==DispatchStateEnum.finished.getIndex()){
				return ObjMsgResponse.OK("OK");
			}			
			//最近接单
			if(travel.getNstatus() == DispatchStateEnum.fetch.getIndex()){
				return ObjMsgResponse.OK("OK");
			}			

			// The refusal is handed to the dispatch logic with the driver and trip ids while the
			// per-trip lock is still held.
			_dispatchTravelLogic.driverNotReceiveTravel(driver.getId(), travelId);

			return ObjMsgResponse.OK("OK");
		}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return ObjMsgResponse.FAIL(-2000l, "系统错误");
		}		
	}

	
	/**
	 * 接订单
	 * @param token
	 * @param travelId
	 * @return
	 */
	public MsgResponse driverReceive(String token,Long travelId){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;
		

		//1。判断是否经过审核
		if((driver.getAuditStatus()==null) || (driver.getAuditStatus()!=1)){
			return ObjMsgResponse.FAIL("司机未审核");
		}
		synchronized(("travel-"+travelId).intern()){
			try {
			
			
			TravelEntity travel = travelService.get(travelId);
			if(travel==null){
				return ObjMsgResponse.FAIL("行程不存在");
			}
			
			// Only trips in the none or dispatched state can be received; fetch, travelling,
			// finished and cancelled trips are rejected.
			if(travel.getNstatus()!=DispatchStateEnum.none.getIndex() && travel.getNstatus()!=DispatchStateEnum.dispatched.getIndex()){
				return ObjMsgResponse.FAIL("无法接单");
			}
			// Loaded before the trip changes and declared final so the queued task can capture it.
			// If it is null, the task's getUserType call throws inside sendTravelCommentReceiveTip
			// and is logged there.
			final Passenger4UserEntity passenger = passengerService.get(travel.getPassengerId());
			//更新行程
	        travel.setCarId(-1l); 
	        CarEntity car = _carService.get(driver.getCarId());
	        if(car!=null){
	        	travel.setPlateNumber(car.getPlateNumber());
	        	travel.setVehicleType(car.getVehicleType());
	        	travel.setVehicleTypename(car.getVehicle()==null?"":car.getVehicle().getName());
	        	travel.setVehicleBrand(car.getVehicleBrand());
	        	travel.setCarId(driver.getCarId());
	        }
	        travel.setDriverId(driver.getId());
	        travel.setDriverName(driver.getName());
	        travel.setDriverIdentity(driver.getIdentity());
	        travel.setDriverTelephone(driver.getTelephone());
	        travel.setNstatus(DispatchStateEnum.fetch.getIndex());
	        travelService.update(travel);
	        //发送消息
	        GlobalServiceImpl.getMsgDispatcher().put(new Runnable() {
				@Override
				public void run() {
					sendTravelCommentReceiveTip(passenger, travel);
				}
			});	        
	        return ObjMsgResponse.OK(new TravelView(travel));		
		} catch (Exception e) {
			logger.error("driver receive error",e);
			return ObjMsgResponse.FAIL(e.getMessage());
		}
		}

	}

	
	/**
	 * Skips non-DingTalk passengers. The title and the text are the same string, and the link
	 * carries no module parameter, unlike the comment link.
	 */
	private void sendTravelCommentReceiveTip(Passenger4UserEntity userPassenger,TravelEntity travel){
		try {
			if(userPassenger.getUserType()!=UserTypeEnum.dingtalk.getIndex()){
				//非钉钉乘客
				return ;
			}
			DingTalkUserInfoEntity passenger = _dingtalkUserLogic.get(userPassenger.getUserId());
	        final String accessToken = _dingtalkAuthHelp.getAccessToken(passenger.getCorpId());
	        String configUrl = _conf.get("app.passenger.dingtalkcar.index");
			String formatUrl =configUrl+
					"?corpId=%s&travelId=%s";
			final String tipUrl = String.format(formatUrl, passenger.getCorpId(),travel.getId()+"");
			// String.format fills its only %s with the driver name; the extra end-address argument
			// is ignored.
			final String tipText = String.format("%s已经接收您的行程", travel.getDriverName(),travel.getEndAddress());
	        final String title =tipText;
			
 	        //发送dingtalk消息
	        DingTalkMessageHelper.send(accessToken, DingTalkEnv.getAgentId(passenger.getCorpId()),passenger.getOpenid(), title, tipText, tipUrl, "https://i01.lw.aliimg.com/media/lADOJ_PJ6cygzKA_160_160.jpg");

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}


	
	/**
	 * 开始行程
	 * @param token
	 * @return
	 */
	public MsgResponse driverStartTravel(String token){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;		
		//1。判断是否经过审核
		if((driver.getAuditStatus()==null) || (driver.getAuditStatus()!=1)){
			return ObjMsgResponse.FAIL("司机未审核");
		}
		//2 判断是否有开始行程
		synchronized(("travel-"+driver.getTravelId()).intern()){
			TravelEntity travel = travelService.get(driver.getTravelId());
			if(travel==null){
				return ObjMsgResponse.FAIL("行程不存在");
			}
			try {
			
	        // Only a trip in fetch can start; it then moves to travelling.
	        if(travel.getNstatus()!=DispatchStateEnum.fetch.getIndex()){
	        	return ObjMsgResponse.FAIL("你还没有接单");
	        }
	        travel.setNstatus(DispatchStateEnum.travelling.getIndex());
	        // Only updateTime records the start; no separate start-time field is set here.
	        travel.setUpdateTime(System.currentTimeMillis());
	        
	        // Car details are refreshed from the driver's current car, which setTravelCar may have
	        // changed after the trip was received; if the car is not found, the stored car fields
	        // stay as they are.
	        CarEntity car = _carService.get(driver.getCarId());
	        if(car!=null){
	        	travel.setPlateNumber(car.getPlateNumber());
	        	travel.setVehicleType(car.getVehicleType());
	        	travel.setVehicleBrand(car.getVehicleBrand());	        	
	        	travel.setVehicleTypename(car.getVehicle()==null?"":car.getVehicle().getName());
	        	travel.setCarId(driver.getCarId());
	        }

	        travelService.update(travel);	        
	        return ObjMsgResponse.OK(new TravelView(travel));		
		} catch (Exception e) {
			logger.error("driver receive error",e);
			return ObjMsgResponse.FAIL(e.getMessage());
		}
		}
	}	

	
	/**
	 * 设置汽车
	 * @param token
	 * @param carId
	 * @return
	 */
	public MsgResponse setTravelCar(String token,Long carId){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;	
		
		// Acts on the driver's current trip and takes no per-trip lock.
		TravelEntity travel = travelService.get(driver.getTravelId());
		if(travel==null){
			return ObjMsgResponse.FAIL("行程不存在");
		}		
		CarEntity car = _carService.get(carId);
		if(car==null){
			return ObjMsgResponse.FAIL("车辆不存在");
		}
		// A car status of -1 means the car is disabled.
		if(car.getNstatus()==-1){
			return ObjMsgResponse.FAIL("车辆该已经停用");
		}
		// Compares with longValue because comparing the Long objects with == would test identity
		// rather than value.
		if(travel.getCarId()!=null && travel.getCarId().longValue()==car.getId().longValue()){
			return ObjMsgResponse.FAIL("已经是当前车辆，无需修改");
		}
		
		// Any count above zero means another trip is already using this car.
		long userCount = travelService.getUserCarCount(car.getId());
		if(userCount>0){
			return ObjMsgResponse.FAIL("该车辆已经在使用");
		}

        // The trip's car fields are updated first, then the driver's carId, so later calls to
        // driverStartTravel read the new car.
        TravelEntity travel2 = BusinessUtils.cloneEntityOnlyId(travel);
        travel2.setPlateNumber(car.getPlateNumber());
        travel2.setVehicleType(car.getVehicleType());
        travel2.setVehicleBrand(car.getVehicleBrand());	  
        travel2.setVehicleTypename(car.getVehicle()==null?"":car.getVehicle().getName());
        travel2.setCarId(car.getId());

        travelService.update(travel2);
        
        UserCarDriverEntity updriver = BusinessUtils.cloneEntityOnlyId(driver);
        updriver.setCarId(car.getId());
        driverService.update(updriver);
		
		// Returns the OK response created at the start, with empty data.
		return msg;		
	}	
	
	/**
	 * 确认接预定的订单
	 * @param token
	 * @param travelId
	 * @return
	 */
	public MsgResponse driverBespoke(String token,Long travelId){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;
		//1。判断是否经过审核
		if((driver.getAuditStatus()==null) || (driver.getAuditStatus()!=1)){
			return ObjMsgResponse.FAIL("司机未审核");
		}
		//2 判断是否正在接订单
		 
		synchronized(("travel-"+travelId).intern()){
			try {
		
			// The driver must have no current trip; any trip found for their travelId blocks the
			// confirmation.
			TravelEntity curTravel = travelService.get(driver.getTravelId());
			if(curTravel!=null){
				return ObjMsgResponse.FAIL("司机行程未结束");
			}
			
			TravelEntity travel = travelService.get(travelId);
			if(travel==null){
				return ObjMsgResponse.FAIL(-1l,"行程不存在");
			}
			//检查行程状态
			if(travel.getDriverId()==null || driver.getId().longValue()!=travel.getDriverId().longValue()){
				return ObjMsgResponse.FAIL("预约司机错误");
			}
			// Only finished and travelling trips are rejected; a null status skips both checks.
			if(travel.getNstatus()!=null){
				if(travel.getNstatus()==DispatchStateEnum.finished.getIndex()){
					return ObjMsgResponse.FAIL("行程已经结束");
				}
				if(travel.getNstatus()==DispatchStateEnum.travelling.getIndex()){
					return ObjMsgResponse.FAIL("行程已经开始");
				}
			}
			//更新司机
	        UserCarDriverEntity updriver = BusinessUtils.cloneEntityOnlyId(driver);	          
	        // Binds the trip as the driver's current one; the trip's own status is not changed
	        // here.
	        updriver.setTravelId(travel.getId());
	        driverService.update(updriver);
	        
	        return ObjMsgResponse.OK(new TravelView(travel));		
		} catch (Exception e) {
			logger.error("driver receive error",e);
			return ObjMsgResponse.FAIL(e.getMessage());
		}
		}
	}	
	
	
	/**
	 * 行程信息
	 * @param token
	 * @return
	 */
	public MsgResponse getTravel(String token,Long travelId){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;	
		
		try {
			// Exceptions, including any raised while building the view, are returned as a failure
			// carrying the message.
			TravelEntity travel = travelService.get(travelId);		
	        return ObjMsgResponse.OK(new TravelView(travel));		
		} catch (Exception e) {
			logger.error("driver receive error",e);
			return ObjMsgResponse.FAIL(e.getMessage());
		}
	}		
	
	/**
	 * 行程列表
	 * @param token
	 * @return
	 */
	public MsgResponse getTravelList(String token){
		ObjMsgResponse msg = ObjMsgResponse.OK("");
		//获取客户端信息
		UserCarDriverEntity driver = driverService.getDriverByToken(token);
		//检查是否登陆
		if(!BaseController.checkLogin(driver, msg))
			return msg;	
		
		try {
			TravelEntity param = new TravelEntity();
			param.setDriverId(driver.getId());
			// Pending trips in the fetch or dispatched state, ordered by id, with no paging
			// because offset and limit are null.
			String whereSql ="(nstatus="+DispatchStateEnum.fetch.getIndex()+" or nstatus="+DispatchStateEnum.dispatched.getIndex()+")";
			
				
			List<TravelEntity> travelList = travelService.findList(param, whereSql,"id asc ", null, null);
			
			List<TravelView> result = Lists.newArrayList();
			for(TravelEntity entity:travelList){
				// Leaves out the driver's current trip. For example, with travelId 7 and pending
				// trips 5, 7 and 9, the result is 5 and 9 with count 2.
				if(driver.getTravelId()!=null && entity.getId().longValue() == driver.getTravelId().longValue() ){
					continue;
				}
				TravelView v  = new TravelView(entity);
				result.add(v);
			}		
			Map<String, Object> map = Maps.newHashMap();
			map.put("items",result);
			map.put("count", result.size());
			// Fills the OK response created at the start instead of building a new one.
			msg.setData(map);
			return msg;

		} catch (Exception e) {
			logger.error("driver receive error",e);
			return ObjMsgResponse.FAIL(e.getMessage());
		}		
	}
	
	
	
	/**
	 * 启用一个线程来执行计算行程距离
	 * @param travel
	 */
	public void computeTravelDistanceAsync(final TravelEntity travel){
		
		if(travel==null){
			return;
		}
		// Runs the distance calculation on the global IO service. getBindTaskID returns the trip
		// id as text, giving the service a per-trip key for the task.
		GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper() {
			
			@Override
			public int doIo() {
				computeTravelDistance(travel);
				return 0;
			}
			
			@Override
			public String getBindTaskID() {
				return "" + travel.getId();
			}
		});		
		
	}
	
	/**
	 * 同步计算行程距离
	 * @param travel
	 */
	private void computeTravelDistance(TravelEntity travel){
		

		if(travel==null){
			return;
		}
		
		try {		
		// Pages start at 0 and pageNo++ queries pages 0, 1, 2 and so on. With 250 points the pages
		// hold 100, 100 and 50 and the loop stops after the short page; with exactly 200 points
		// the third query is empty and the break ends it.
		int pageNo = 0;
		int pageSize = 100;
		List<DriverLocationEntity> travelLocationList;
		
		DriverLocationEntity param = new DriverLocationEntity();
		param.setTravelId(travel.getId());
		
		double totalDistance = 0;
		// Kept across pages so that the segment between the last point of one page and the first
		// point of the next is also counted.
		DriverLocationEntity preLocation = null;
		do{		
			travelLocationList = _driverLocationService.findList(param, pageNo++, pageSize);
			if(travelLocationList==null || travelLocationList.size() < 1 )
				break;
			for(DriverLocationEntity location : travelLocationList){
				
				if(preLocation == null){
					preLocation = location;
					continue;
				}
				
				// Adds the distance between consecutive points, so the order in which findList
				// returns locations defines the path.
				double distance2 = GeoUtilEx.computeDistance(preLocation.getLat(), preLocation.getLng(), location.getLat(), location.getLng());
				totalDistance += distance2;
				preLocation = location;
			}
			
		}while(travelLocationList.size() >= pageSize);
		
		TravelEntity distanceTravel = BusinessUtils.cloneEntityOnlyId(travel);
		// Math.round of a double returns a long, so 1234.6 is stored as 1235. With zero or one
		// location the stored distance is 0.
		distanceTravel.setDistance( Math.round(totalDistance) );
		travelService.update(distanceTravel);
		logger.info("计算行程:{} 距离:{} 完成",travel.getId(),totalDistance );
		
		} catch (Exception e) {
			// On any exception the error is logged and the trip's distance is not updated.
			logger.error(e.getMessage(),e);
		}
		
	}	
}
