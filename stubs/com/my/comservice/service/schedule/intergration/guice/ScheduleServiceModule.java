/** Stand-in for the in-house framework's schedule module: IScheduleService over a ScheduledExecutorService (ms). */
package com.my.comservice.service.schedule.intergration.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.my.comservice.service.schedule.IScheduleService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduleServiceModule extends AbstractModule {

    @Provides
    @Singleton
    IScheduleService scheduleService() {
        ScheduledExecutorService es = Executors.newSingleThreadScheduledExecutor();
        return (task, initialDelay, delay) -> es.scheduleWithFixedDelay(task, initialDelay, delay, TimeUnit.MILLISECONDS);
    }
}
