/** Stand-in for the in-house framework's Redis client: IRedis over a Jedis pool (objects as Java-serialised bytes). */
package com.my.basicservcie.redis;

import org.apache.commons.lang3.SerializationUtils;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class JedisRedis implements IRedis {

    private final JedisPool _pool;

    public JedisRedis(JedisPool pool) {
        _pool = pool;
    }

    @Override
    public String get(String key) {
        try (Jedis jedis = _pool.getResource()) {
            return jedis.get(key);
        }
    }

    @Override
    public void set(String key, String value, int seconds) {
        try (Jedis jedis = _pool.getResource()) {
            jedis.setex(key, seconds, value);
        }
    }

    @Override
    public void del(String key) {
        try (Jedis jedis = _pool.getResource()) {
            jedis.del(key);
        }
    }

    @Override
    public void setObject(String key, Object value, int seconds) {
        try (Jedis jedis = _pool.getResource()) {
            jedis.setex(key.getBytes(StandardCharsets.UTF_8), seconds, SerializationUtils.serialize((Serializable) value));
        }
    }

    @Override
    public Object getObject(String key, int seconds) {
        try (Jedis jedis = _pool.getResource()) {
            byte[] bytes = jedis.get(key.getBytes(StandardCharsets.UTF_8));
            return bytes == null ? null : SerializationUtils.deserialize(bytes);
        }
    }
}
