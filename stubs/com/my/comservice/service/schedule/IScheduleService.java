/** Stand-in for the in-house framework's schedule service; times in milliseconds (TimeUtils.SECOND/MIN). */
package com.my.comservice.service.schedule;

public interface IScheduleService {

    void addFixedDelayTask(Runnable task, long initialDelay, long delay);
}
