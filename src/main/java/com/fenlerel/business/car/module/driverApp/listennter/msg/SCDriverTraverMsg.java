/*
 * Adds only fetchType to the inherited trip fields; it stays null until set, so readers must allow
 * a missing value.
 */
package com.fenlerel.business.car.module.driverApp.listennter.msg;

/**
 * 给司机推送的行程（抢单/派单），事件 sc_travel_msg；行程与乘客字段同取消消息
 */
public class SCDriverTraverMsg extends SCCacelTraverMsg {

    //0 抢单 1 派单 2 强制分配
    private Integer fetchType;

    public Integer getFetchType() {
        return fetchType;
    }

    public void setFetchType(Integer fetchType) {
        this.fetchType = fetchType;
    }
}
