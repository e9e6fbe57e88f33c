/** Stand-in for the in-house framework's Redis client interface. */
package com.my.basicservcie.redis;

public interface IRedis {

    /** 不存在返回 null */
    String get(String key);

    /** SETEX，seconds 为过期秒数 */
    void set(String key, String value, int seconds);

    void del(String key);

    /** 对象按 Java 序列化存放 */
    void setObject(String key, Object value, int seconds);

    /** 返回存入时的同一类对象；seconds 不刷新过期时间 */
    Object getObject(String key, int seconds);
}
