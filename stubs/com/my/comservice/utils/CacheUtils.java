/** Stand-in for the in-house framework's cache helpers: key formatting and Redis group lookup. */
package com.my.comservice.utils;

import com.my.basicservcie.INameResourceService;
import com.my.basicservcie.redis.IRedis;

public class CacheUtils {

    public static String genCacheKey(String format, Object... args) {
        return String.format(format, args);
    }

    public static IRedis getRedisCacheClient(INameResourceService<IRedis> service, String name) {
        try {
            return service.get(name);
        } catch (Exception e) {
            throw new IllegalStateException("redis group " + name, e);
        }
    }
}
