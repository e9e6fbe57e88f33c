/*
 * Keeps two static executors that any code reaches through static getters. One is a daemon thread
 * that runs dispatched messages in order. The other is four daemon single-thread lanes for IO
 * tasks, where a task's bind id picks its lane. init loads DingTalk corp settings from the global
 * config, then starts the WeChat platform setup and the dispatch timer task. stop shuts all five
 * executors down. Because they are static, every instance shares them and they are never
 * recreated, so tasks handed over after stop are rejected.
 */
package com.fenlerel.business.car.service.global.impl;

import com.fenlerel.business.car.module.driverApp.logic.DriverDispatchTravelLogic;
import com.fenlerel.business.car.module.taobao.DingTalkEnv;
import com.fenlerel.business.car.module.wechat.logic.IWechatCarLogic;
import com.fenlerel.business.car.service.global.IGlobalService;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.my.mycommon.async.AbstractBindTaskOper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The two executors exist from class load on, so the getters never return null; stop() shuts them
 * down.
 */
@Singleton
public class GlobalServiceImpl implements IGlobalService {

    private static final Logger logger = LoggerFactory.getLogger(GlobalServiceImpl.class);

    /**
     * Changing this count changes which lane a given bind id maps to.
     */
    private static final int IO_LANE_COUNT = 4;//IO线程数

    private static final MsgDispatcher _msgDispatcher = new MsgDispatcher();

    private static final IoOperationService _ioOperationService = new IoOperationService();

    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    @Inject
    IWechatCarLogic _wechatCarLogic;

    @Inject
    DriverDispatchTravelLogic _driverDispatchTravelLogic;

    public static MsgDispatcher getMsgDispatcher() {
        return _msgDispatcher;
    }

    public static IoOperationService getIoOperationService() {
        return _ioOperationService;
    }

    @Override
    public void init() {
        //钉钉企业配置
        DingTalkEnv.load(_conf);

        //初始化微信第三方平台
        _wechatCarLogic.init();
        //派单定时任务
        _driverDispatchTravelLogic.init();
    }

    @Override
    public void stop() {
        // shutdown() lets queued tasks finish but does not wait for them.
        _msgDispatcher._executor.shutdown();
        for (ExecutorService lane : _ioOperationService._lanes) {
            lane.shutdown();
        }
    }

    /**
     * 消息派发：任务按放入顺序在一个后台线程上执行
     */
    public static class MsgDispatcher {
        private final ExecutorService _executor = Executors.newSingleThreadExecutor(
                new ThreadFactoryBuilder().setNameFormat("msg-dispatcher-%d").setDaemon(true).build());

        public void put(Runnable task) {
            // Throws RejectedExecutionException once stop() has run.
            _executor.execute(task);
        }
    }

    /**
     * IO任务：同一个 getBindTaskID() 的任务落在同一个单线程上，按顺序执行
     */
    public static class IoOperationService {
        private final ExecutorService[] _lanes = new ExecutorService[IO_LANE_COUNT];

        IoOperationService() {
            for (int i = 0; i < _lanes.length; i++) {
                _lanes[i] = Executors.newSingleThreadExecutor(
                        new ThreadFactoryBuilder().setNameFormat("io-operation-" + i).setDaemon(true).build());
            }
        }

        public void execute(final AbstractBindTaskOper oper) {
            // The mask clears the sign bit so that a negative hash still gives a valid index. For
            // example, a hashCode of -7 becomes 2147483641, and 2147483641 % 4 is 1. Equal bind
            // ids always share a lane, which keeps their tasks in order.
            int lane = (oper.getBindTaskID().hashCode() & Integer.MAX_VALUE) % _lanes.length;
            _lanes[lane].execute(new Runnable() {
                @Override
                public void run() {
                    // Catching Throwable logs a failed task with its bind id, instead of leaving
                    // it to the thread's uncaught-exception handler.
                    try {
                        oper.doIo();
                    } catch (Throwable e) {
                        logger.error("io task " + oper.getBindTaskID() + " error", e);
                    }
                }
            });
        }
    }
}
