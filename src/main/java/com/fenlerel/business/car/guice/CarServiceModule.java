/*
 * Assembles the car application's Guice graph by installing shared SMS, messaging, scheduling,
 * Redis, database-sharding and cloud-storage modules, then binding a Redis-backed CacheStorager
 * under the ServiceRedis qualifier. It finishes by scanning the car package so each concrete
 * NettyController class can also be injected through a NettyController-qualified key.
 */
package com.fenlerel.business.car.guice;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.mumu.walnut.basicservice.common.utils.PackageUtil;
import com.mumu.walnut.basicservice.guice.BasicModuleFactory;
import com.mumu.walnut.basicservice.module.cloudstorage.CloudStorageModule;
import com.mumu.walnut.basicservice.module.wechat.cache.RedisCacheImpl;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.comservice.guice.factory.DBModuleFactory;
import com.my.comservice.guice.factory.StaticModuleFactory;
import com.my.comservice.service.schedule.intergration.guice.ScheduleServiceModule;
import com.my.mycommon.annotation.NettyController;

import java.lang.reflect.Modifier;
import java.util.Set;

/**
 * 为车辆模块建立依赖注入关系图
 */
public class CarServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        // 短信、消息与定时任务模块
        install(BasicModuleFactory.BASIC_MODULE_SMS_CONF);
        install(BasicModuleFactory.BASIC_MODULE_MSG_SERVICE);
        install(new ScheduleServiceModule());

        // 开启Redis缓存
        install(StaticModuleFactory.BASIC_MODULE_REDIS_CONF);
        install(StaticModuleFactory.BASIC_MODULE_REDIS_SERVICE);
        // asEagerSingleton makes Guice build the Redis cache when the injector is created, so a
        // broken Redis setup shows up at startup rather than on first use.
        bind(CacheStorager.class).annotatedWith(ServiceRedis.class)
                .to(RedisCacheImpl.class).asEagerSingleton();

        // 开启基础模块内dao层的绑定
        install(DBModuleFactory.BASE_MODULE_DB_XML_CONF);
        install(DBModuleFactory.BASE_MODULE_DAL_SHARD);

        // 启用云存储服务模块
        install(CloudStorageModule.BASIC_MODULE_CLOUDSTORAGE_SERVICE);

        // 扫描并绑定子模块中的NettyController
        Set<Class<?>> classSet = PackageUtil.getPackageClasses(
                "com.fenlerel.business.car", null);
        for (Class<?> clazz : classSet) {
            // Interfaces also report the abstract modifier, so only concrete classes carrying the
            // annotation are linked.
            if (!Modifier.isAbstract(clazz.getModifiers())
                    && clazz.isAnnotationPresent(NettyController.class)) {
                Key key = Key.get(clazz);
                // Links the qualified key to the plain class key, so both resolve through the
                // class's own just-in-time binding.
                this.bind(clazz).annotatedWith(NettyController.class).to(key);
            }
        }
    }
}
