/**
 * Stand-in for the in-house framework's weixin4j cache over Redis: Java-serialised values under the key as given,
 * TTL (expires - CUTMS) seconds when expires &gt; 0, every key written kept in the set CacheStorager.ALLKEY.
 */
package com.mumu.walnut.basicservice.module.wechat.cache;

import com.foxinmy.weixin4j.cache.CacheStorager;
import com.foxinmy.weixin4j.cache.Cacheable;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.apache.commons.lang3.SerializationUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisCacheImpl implements CacheStorager<Cacheable> {

    private final JedisPool _pool;

    @Inject
    public RedisCacheImpl(@Named("core_cache_group_entity_0") JedisPool pool) {
        _pool = pool;
    }

    @Override
    public Cacheable lookup(String key) {
        try (Jedis jedis = _pool.getResource()) {
            byte[] bytes = jedis.get(key.getBytes(StandardCharsets.UTF_8));
            return bytes == null ? null : (Cacheable) SerializationUtils.deserialize(bytes);
        }
    }

    @Override
    public void caching(String key, Cacheable value) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] v = SerializationUtils.serialize(value);
        try (Jedis jedis = _pool.getResource()) {
            if (value.getExpires() > 0) {
                jedis.setex(k, (value.getExpires() - CUTMS) / 1000, v);
            } else {
                jedis.set(k, v);
            }
            jedis.sadd(ALLKEY, key);
        }
    }

    @Override
    public Cacheable evict(String key) {
        Cacheable old = lookup(key);
        try (Jedis jedis = _pool.getResource()) {
            jedis.del(key);
            jedis.srem(ALLKEY, key);
        }
        return old;
    }

    @Override
    public void clear() {
        try (Jedis jedis = _pool.getResource()) {
            Set<String> keys = jedis.smembers(ALLKEY);
            if (!keys.isEmpty()) {
                jedis.del(keys.toArray(new String[0]));
            }
            jedis.del(ALLKEY);
        }
    }
}
