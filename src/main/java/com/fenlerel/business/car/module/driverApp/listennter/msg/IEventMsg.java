/*
 * Abstract IMsg base whose run() simply calls execute(), which subclasses supply.
 */
package com.fenlerel.business.car.module.driverApp.listennter.msg;

import com.my.mycommon.msg.IMsg;

public abstract class IEventMsg implements IMsg {

    public void run() {
        execute();
    }
}
