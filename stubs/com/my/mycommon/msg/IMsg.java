/** Stand-in for the in-house framework's message interface. */
package com.my.mycommon.msg;

public interface IMsg {

    void execute();
}
