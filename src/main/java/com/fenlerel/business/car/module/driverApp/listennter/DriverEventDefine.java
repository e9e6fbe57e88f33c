/*
 * Socket.IO event names for the driver app channel: login request and reply, location updates, and
 * server pushes for trips and trip cancellations.
 */
package com.fenlerel.business.car.module.driverApp.listennter;

/**
 * 从用户到出租车
 */
public class DriverEventDefine {

    public static final String MSG_CS_LOGIN = "driver/login"; //前端登陆
    public static final String MSG_SC_LOGIN = "driver/logined"; //后端登陆成功信息

    public static final String MSG_CS_LOCATION = "location"; //前端位置信息

    public static final String MSG_SC_TRAVEL_MSG = "sc_travel_msg";     //推送订单信息
    public static final String MSG_SC_TRAVEL_CANCEL_MSG = "sc_travel_cancel_msg";     //推送取消订单信息


}
