/*
 * Shared response codes, cache-related key strings, a header name and WeChat OAuth scope values.
 */
package com.fenlerel.business.car.common.constant;

public class AppConstant {
    /**
     * Answered when no user is logged in (BaseController.checkLogin, the app and passenger
     * controllers).
     */
    public final static Long TOKEN_ERROR = -100000L;
    /**
     * Response code for a system error, distinct from TOKEN_ERROR.
     */
    public final static Long RESPONSE_CODE_SYS_ERROR = -111111L;

    public final static String PRE_CACHE_KEY = "blcar2.";
    public static final String USER_AGENT = "User-Agent";

    public static final String CACHE_REGION_ENTITY_IPS = "cache_region_entity_ips";
    public static final String CACHE_DB_GROUP_ENTITY_0 = "core_cache_group_entity_0";

    /**
     * Scope that requests user profile details, whereas snsapi_base requests only the user's
     * identity.
     */
    public static final String AUTH_SCOPE_USERINFO = "snsapi_userinfo";
    public static final String AUTH_SCOPE_BASE = "snsapi_base";
}
