/**
 * Stand-in for the in-house framework's static Guice modules for Redis. The group core_cache_group_entity_0 is a
 * JedisPool built from redis.host/redis.port of redis/redis.conf.xml, bound as @Named("core_cache_group_entity_0").
 */
package com.my.comservice.guice.factory;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.my.basicservcie.INameResourceService;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.basicservcie.redis.IRedis;
import com.my.basicservcie.redis.JedisRedis;

import redis.clients.jedis.JedisPool;

public class StaticModuleFactory {

    public static final Module BASIC_MODULE_REDIS_CONF = new AbstractModule() {
        @Provides
        @Singleton
        @Named("core_cache_group_entity_0")
        JedisPool redisPool(@Named("redis/redis.conf.xml") ImmutableMap<String, String> conf) {
            return new JedisPool(conf.get("redis.host"), Integer.parseInt(conf.get("redis.port")));
        }
    };

    public static final Module BASIC_MODULE_REDIS_SERVICE = new AbstractModule() {
        @Provides
        @Singleton
        @ServiceRedis
        INameResourceService<IRedis> redisService(@Named("core_cache_group_entity_0") JedisPool pool) {
            ImmutableMap<String, IRedis> groups = ImmutableMap.<String, IRedis>of("core_cache_group_entity_0", new JedisRedis(pool));
            return groups::get;
        }
    };
}
