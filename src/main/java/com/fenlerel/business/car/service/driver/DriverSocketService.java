/*
 * Runs the driver app's socket.io server as a Guice singleton with Guava start and stop. It binds
 * to the "ip" and "socket.port" entries of the global config, and DriverEventListennter's handlers
 * are added before the server starts.
 */
package com.fenlerel.business.car.service.driver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fenlerel.business.car.module.driverApp.listennter.DriverEventListennter;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.AbstractIdleService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

/**
 * 司机端socket.io服务，端口为配置项socket.port
 */
@Singleton
public class DriverSocketService extends AbstractIdleService {

    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    @Inject
    DriverEventListennter _listennter;

    private SocketIOServer _server;

    @Override
    protected void startUp() throws Exception {
        Configuration config = new Configuration();
        config.setHostname(_conf.get("ip"));
        // A missing or non-numeric socket.port makes parseInt throw NumberFormatException, which
        // fails startUp.
        config.setPort(Integer.parseInt(_conf.get("socket.port")));
        // Lets a restart bind the port again while old connections still linger in TIME_WAIT.
        config.getSocketConfig().setReuseAddress(true);
        _server = new SocketIOServer(config);
        _server.addListeners(_listennter);
        _server.start();
    }

    @Override
    protected void shutDown() throws Exception {
        _server.stop();
    }
}
