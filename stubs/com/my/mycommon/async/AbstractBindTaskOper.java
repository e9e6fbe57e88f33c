/** Stand-in for the in-house framework's bound IO task: the executor runs doIo() off the caller's thread, in order per getBindTaskID(). */
package com.my.mycommon.async;

public abstract class AbstractBindTaskOper {

    public abstract String getBindTaskID();

    public abstract int doIo();
}
