package com.fenlerel.business.car.module.driverApp.listennter.msg;

/**
 * 服务端到出租车
 */
public abstract class SCMsg {
}
