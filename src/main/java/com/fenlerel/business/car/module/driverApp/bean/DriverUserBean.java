/*
 * Groups the driver record, socket.io client and login token of one online driver in holders that
 * other server code sets and reads.
 */
package com.fenlerel.business.car.module.driverApp.bean;

import com.corundumstudio.socketio.SocketIOClient;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;

/**
 * 在线司机：司机信息、socket连接、登陆token
 */
public class DriverUserBean {

    /**
     * volatile makes each write visible to other threads, but the three fields are not set
     * together atomically.
     */
    private volatile UserCarDriverEntity driver;
    private volatile SocketIOClient ioClient;
    private volatile String token;

    public UserCarDriverEntity getDriver() {
        return driver;
    }

    public void setDriver(UserCarDriverEntity driver) {
        this.driver = driver;
    }

    public SocketIOClient getIoClient() {
        return ioClient;
    }

    public void setIoClient(SocketIOClient ioClient) {
        this.ioClient = ioClient;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
