/*
 * Receives Socket.IO events from driver clients and passes them to the injected DriverConnectMgr.
 * Login forwards the raw token, and location first parses a JSON string into DriverLocationMsg.
 * Connect and disconnect are only logged and change no state.
 */
package com.fenlerel.business.car.module.driverApp.listennter;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.module.driverApp.listennter.msg.DriverLocationMsg;
import com.fenlerel.business.car.module.driverApp.logic.DriverConnectMgr;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.annotation.OnConnect;
import com.corundumstudio.socketio.annotation.OnDisconnect;
import com.corundumstudio.socketio.annotation.OnEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//用户接口
@Singleton
public class DriverEventListennter extends DriverEventDefine {

    private static final Logger logger = LoggerFactory.getLogger( DriverEventListennter.class);

    /**
     * Set by Guice field injection; the login and location handlers both delegate to it.
     */
    @Inject
    DriverConnectMgr _driverMgr;

    @OnConnect
    public void onConnect(SocketIOClient client) {
        logger.info("用户 登陆");
    }

    /**
     * 断开连接
     * @param client
     */
    @OnDisconnect
    public void OnDisconnect(SocketIOClient client){
        logger.info("用户断开连接");
    }

    /**
     * 登陆
     * @param client
     * @param token
     */
    @OnEvent(value = MSG_CS_LOGIN)
    public void onMsg(SocketIOClient client, String token) {
        logger.info( "driver user login");
        _driverMgr.login(token,client);
    }

    /**
     * 发送位置信息
     * @param client
     * @param token
     * @param msg
     */
    @OnEvent(value = MSG_CS_LOCATION)
    public void onLocationMsg(SocketIOClient client, String token,String msg) {
        // The msg argument arrives as a JSON string and is parsed with fastjson into
        // DriverLocationMsg before the token and client are forwarded.
        _driverMgr.onLocationMsg(client,token, JSONObject.parseObject(msg,DriverLocationMsg.class));
    }


}
