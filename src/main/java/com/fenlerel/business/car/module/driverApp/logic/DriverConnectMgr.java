/*
 * Tracks driver socket connections by driver id and pushes events to them. login resolves a token
 * through the driver service, and driverLogin then stores the driver, token and client in the
 * shared concurrent map, sends a success reply and notifies the dispatch logic. onLocationMsg
 * resolves the token again and hands an I/O task to the global I/O service that saves scaled
 * coordinates, appends a track point and prunes old tracks. The online checks and both
 * sendEventMsg overloads read the same map and treat a driver as reachable only while its client
 * channel is open.
 */
package com.fenlerel.business.car.module.driverApp.logic;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.common.utils.GeoUtilEx;
import com.fenlerel.business.car.module.driverApp.bean.DriverUserBean;
import com.fenlerel.business.car.module.driverApp.listennter.DriverEventDefine;
import com.fenlerel.business.car.module.driverApp.listennter.msg.DriverLocationMsg;
import com.fenlerel.business.car.module.driverApp.listennter.msg.SCMsg;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.location.entity.DriverLocationEntity;
import com.fenlerel.business.car.module.mgr.location.service.IDriverLocationService;
import com.fenlerel.business.car.service.global.impl.GlobalServiceImpl;
import com.corundumstudio.socketio.SocketIOClient;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.common.utils.BusinessUtils;
import com.my.mycommon.async.AbstractBindTaskOper;
import com.my.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class DriverConnectMgr {
    private static final Logger logger = LoggerFactory.getLogger(DriverConnectMgr.class);

    @Inject
    IDriverService _driverService;

    /**
     * This class only adds entries and never removes them, so a reconnecting driver reuses its
     * bean and a disconnected driver keeps one; readers must check the channel, not map
     * membership.
     */
    Map<Long, DriverUserBean> _userDriverMap = Maps.newConcurrentMap();

    @Inject
    private IDriverLocationService _driverLocationService;

    @Inject
    DriverDispatchTravelLogic _driverDispatchTravelLogic;


    @Inject
    public DriverConnectMgr(){
    }

    /**
     * The bean is put into the map before the client is checked, so a null or closed client still
     * leaves a bean behind, possibly with no driver set, which getOnlineDriver then skips.
     */
    private void driverLogin(UserCarDriverEntity driver,String token,SocketIOClient client){
        try{
            DriverUserBean driverUserBean = _userDriverMap.get(driver.getId());

            if(driverUserBean == null){
                driverUserBean = new DriverUserBean();

                _userDriverMap.put(driver.getId(),driverUserBean);
            }


            // Returning here sends no reply and leaves any earlier driver, client and token on the
            // bean unchanged.
            if(client == null){
                return;
            }else if(client.isChannelOpen() == false){
                return;
            }

            driverUserBean.setDriver(driver);
            driverUserBean.setIoClient(client);
            driverUserBean.setToken(token);


            logger.info("用户:{} token:{} 登陆时间:{}",driver.getName(),token, TimeUtils.formatYMDHMSTime(System.currentTimeMillis()));

            ObjMsgResponse loginedMsg = ObjMsgResponse.OK("");

            client.sendEvent(DriverEventDefine.MSG_SC_LOGIN,JSONObject.toJSONString(loginedMsg));
            // The dispatch logic is told about the login only after the success reply has been
            // handed to the client.
            _driverDispatchTravelLogic.onLogin(driverUserBean);
        }catch (Exception  e){
            logger.error(e.getMessage(),e);
        }
    }

    /**
     * Builds a new list on each call, keeping only beans that have a client, an open channel and a
     * driver; a bean created by a login with a closed client is left out.
     */
    public List<DriverUserBean> getOnlineDriver(){
        if(_userDriverMap  == null){
            return null;
        }
        List<DriverUserBean> onlineDriverList = Lists.newArrayList();

        for(Map.Entry<Long,DriverUserBean> bean:_userDriverMap.entrySet()){
            DriverUserBean userBean = bean.getValue();

            if(userBean.getIoClient() == null){
                continue;
            }else if(userBean.getIoClient().isChannelOpen() == false){
                continue;
            }else if(userBean.getDriver() == null){
                continue;
            }

            onlineDriverList.add(userBean);
        }

        return onlineDriverList;
    }


    /**
     * Returns false for a null id, an unknown driver, a missing client, a closed channel or any
     * exception, and logs an error only when the driver has no bean.
     */
    public boolean isDriverOnline(Long driverId){
        if(driverId == null){
            return false;
        }
        try{
            DriverUserBean driverUserBean = _userDriverMap.get(driverId);

            if(driverUserBean == null){
                logger.error("司机:{} 没有登陆,无法主动发送消息",driverId);
                return false;
            }else if(driverUserBean.getIoClient() == null){
                return  false;
            }else if(driverUserBean.getIoClient().isChannelOpen() == false){
                return  false;
            }

            return driverUserBean.getIoClient().isChannelOpen();

        }catch (Exception e){
            logger.error(e.getMessage(),e);
            return false;
        }
    }

    /**
     * An unknown token is answered on the login event with a FAIL response carrying TOKEN_ERROR,
     * and nothing is stored.
     */
    public void login(String token,SocketIOClient client){
        try{
            UserCarDriverEntity driver = _driverService.getDriverByToken(token);

            if(driver == null){
                ObjMsgResponse msg = ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"未登陆");
                client.sendEvent(DriverEventDefine.MSG_SC_LOGIN,JSONObject.toJSONString(msg));
                return;
            }

            this.driverLogin(driver,token,client);
        }catch (Exception  e){
            logger.error(e.getMessage(),e);
        }
    }

    /**
     * Each location message resolves the token again instead of using the map, so it works even if
     * login never stored a bean; a missing lat or lng drops the message with no reply.
     */
    public void onLocationMsg(SocketIOClient client, String token, DriverLocationMsg msg){
        try{
            UserCarDriverEntity driver = _driverService.getDriverByToken(token);

            if(driver == null){
                logger.error("token:{} 没有登陆",token);
                ObjMsgResponse loginedMsg = ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"未登陆");
                client.sendEvent(DriverEventDefine.MSG_SC_LOGIN,JSONObject.toJSONString(loginedMsg));
                return;
            }

            if(msg.getLat() == null || msg.getLng() == null){
                return;
            }


            // The storage work is handed to the I/O operation service, bound to the driver id as a
            // string, instead of running in the socket handler.
            GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper(){
                @Override
                public String getBindTaskID() {
                    return driver.getId() +"";
                }

                @Override
                public int doIo() {
                    try{
                        // The update entity starts as a copy of the driver carrying only its id,
                        // and only lat and lng are set on it before the update call.
                        UserCarDriverEntity update = BusinessUtils.cloneEntityOnlyId(driver);

                        // Coordinates are stored as longs: degrees times GeoUtilEx.SCALE, rounded
                        // to the nearest whole number, so detail finer than one SCALE unit is
                        // lost.
                        update.setLat(Math.round(msg.getLat() * GeoUtilEx.SCALE));
                        update.setLng(Math.round(msg.getLng() *GeoUtilEx.SCALE));

                        _driverService.update(update);


                        DriverLocationEntity location = new DriverLocationEntity();
                        location.setDriverId(driver.getId());
                        location.setTravelId(driver.getTravelId());
                        // The track point reuses the rounded values already set on the update, so
                        // the driver row and the track hold the same coordinates.
                        location.setLat(update.getLat());
                        location.setLng(update.getLng());
                        location.setCreateTime(System.currentTimeMillis());

                        _driverLocationService.add(location);

                        // drop tracks older than five days before today
                        long maxTime = TimeUtils.getBeginOfDay(System.currentTimeMillis())-TimeUnit.DAYS.toMillis(1) *5;
                        // The cutoff is the start of today minus 5 × 86,400,000 = 432,000,000 ms,
                        // so points older than midnight five days back are removed on every
                        // location update.
                        _driverLocationService.deleteTracks(driver.getId(),maxTime);
                    }catch (Exception e){
                        logger.error(e.getMessage(),e);
                    }

                    // Always returns 0, even when saving fails, because the exceptions are caught
                    // and logged above.
                    return 0;
                }
            });
        }catch (Exception  e){
            logger.error(e.getMessage(),e);
        }
    }

    /**
     * Returns true only when the event was handed to a client whose channel was open; a null id,
     * an unknown driver, a missing client, a closed channel or an exception all give false.
     */
    boolean sendEventMsg(Long driverId,String event,String msg){
       if(driverId == null){
               return false;
        }

        try{
            DriverUserBean driverUserBean = _userDriverMap.get(driverId);

            if(driverUserBean == null){
                logger.error("司机:{} 没有登陆,无法主动发送消息",driverId);
                return false;
            }else if(driverUserBean.getIoClient() == null){
                return  false;
            }else if(driverUserBean.getIoClient().isChannelOpen() == false){
                logger.error("司机:{} 没有登陆,已经断开链接",driverId);
               return  false;
            }

            driverUserBean.getIoClient().sendEvent(event,msg);

            return true;
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            return false;
        }
    }


    /**
     * Rejects a null message without looking up the driver, and otherwise serialises it with
     * fastjson and uses the String overload.
     */
    boolean sendEventMsg(Long driverId,String event,SCMsg msg){
        if(msg == null){
            return false;
        }

        return sendEventMsg(driverId,event,JSONObject.toJSONString(msg));
    }
}
