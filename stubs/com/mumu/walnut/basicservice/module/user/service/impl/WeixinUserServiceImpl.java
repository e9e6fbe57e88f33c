/** Stand-in for the in-house framework's WeChat user service: entity cache in Redis, login tokens token -> user id. */
package com.mumu.walnut.basicservice.module.user.service.impl;

import com.google.inject.Inject;
import com.mumu.walnut.basicservice.module.user.dao.IWeixinUserDao;
import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.mumu.walnut.basicservice.module.user.service.IWeixinUserService;
import com.my.basicservcie.INameResourceService;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.basicservcie.redis.IRedis;
import com.my.comservice.service.core.dataservice.base.BaseEntityDataService;
import com.my.comservice.utils.CacheUtils;
import com.my.dal.db.IDao;
import com.my.mycommon.utils.Base64Util;
import com.my.mycommon.utils.TimeUtils;
import com.my.mycommon.utils.TokenUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinUserServiceImpl extends BaseEntityDataService<WeixinUserInfoEntity> implements IWeixinUserService {
    protected final static Logger logger = LoggerFactory.getLogger(WeixinUserServiceImpl.class);
    @Inject
    private IWeixinUserDao _dao;

    private final static String VERSION = "walnut.v1.0.1_";
    private static final String _PRE_KEY = "weixin_user_";

    private static final String _CACHE_KEY = VERSION.concat(_PRE_KEY).concat("id_%s");
    private static final String CACHE_TOKEN_KEY = VERSION.concat(_PRE_KEY).concat("token_%s");
    /** 按 weixinId 和 openid 的二级缓存key */
    private static final String CACHE_SUB_KEY = VERSION.concat(_PRE_KEY).concat("subCache_%s_%s");

    private static final int _CACHE_TIME = TimeUtils.SECONDS_HOUR;
    private static final int CACHE_TIME_TOKEN = TimeUtils.DAY_SECONDS;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> _cacheService;
    private final String _cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public WeixinUserServiceImpl() {
        super(_CACHE_KEY, _CACHE_TIME, WeixinUserInfoEntity.class);
    }

    protected IDao<WeixinUserInfoEntity> getDao() {
        return this._dao;
    }

    @Override
    protected String[] getSubKeys(WeixinUserInfoEntity entity) {
        final String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getWeixinId(), entity.getOpenid());
        return new String[] {key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(this._cacheService, _cacheServiceName);
    }

    @Override
    public WeixinUserInfoEntity getUser(String weixinId, String openId) {
        if (StringUtils.isEmpty(weixinId) || StringUtils.isEmpty(openId)) return null;
        WeixinUserInfoEntity entity = new WeixinUserInfoEntity();
        entity.setWeixinId(weixinId);
        entity.setOpenid(openId);
        final String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, weixinId, openId);
        return getByIndex(entity, key);
    }

    /**
     * token 放进 ?weixin_key= 不做编码，所以用 URL 安全的 Base64 字符（+ → -，/ → _，去掉 =）。
     */
    @Override
    public String generateToken(Long userId) {
        IRedis redis = getCacheClient();
        final String key = System.currentTimeMillis() + "";
        byte[] tokenbeyes = TokenUtils.getToken(userId + "", key);
        String token = Base64Util.encode(tokenbeyes);
        token = token.replace("+", "-").replace("/", "_").replace("=", "");
        final String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
        redis.set(tokenKey, userId + "", CACHE_TIME_TOKEN);
        return token;
    }

    @Override
    public WeixinUserInfoEntity getUserByToken(String token) {
        try {
            if (StringUtils.isEmpty(token)) {
                return null;
            }
            IRedis redis = getCacheClient();
            final String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
            String userId = redis.get(tokenKey);
            if (StringUtils.isEmpty(userId)) {
                return null;
            }
            return get(Long.parseLong(userId));
        } catch (Exception e) {
            logger.error("", e);
        }
        return null;
    }
}
