/*
 * Loads DingTalk users through a cached entity service and manages login tokens in Redis. Entity
 * reads go through the base service under an id key, with a secondary key built from corpId and
 * openid. generateToken stores token → userId in Redis for a day, and getUserByToken reverses that
 * mapping and loads the entity by id. Every cache key starts with VERSION plus "dingtalk_user_",
 * so changing VERSION moves all keys to a fresh namespace.
 */
package com.fenlerel.business.car.module.taobao.db.logic.impl;

import com.fenlerel.business.car.module.taobao.db.dao.IDingTalkUserInfoDao;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.google.inject.Inject;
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

public class DingTalkUserInfoLogicImpl extends BaseEntityDataService<DingTalkUserInfoEntity> implements IDingTalkUserInfoLogic {
    protected final static Logger logger = LoggerFactory.getLogger(DingTalkUserInfoLogicImpl.class);
    @Inject
    private IDingTalkUserInfoDao _dao;
    private final static String VERSION = "blcar2.v1.0.2_";
    private static final String _PRE_KEY = "dingtalk_user_";

    /**
     * Primary cache key pattern for an entity, filled with its id; handed to the base class in the
     * constructor.
     */
    private static final String _CACHE_KEY = VERSION.concat(_PRE_KEY).concat("id_%s");
    /**
     * Token key pattern; the %s receives the encoded token text returned to callers.
     */
    private static final String CACHE_TOKEN_KEY = VERSION.concat(_PRE_KEY).concat("token_%s");


    /**
     * Secondary key pattern filled with corpId then openid, shared by getSubKeys and getUser so
     * both build the same key.
     */
    public static final String CACHE_SUB_KEY = VERSION.concat(_PRE_KEY).concat("subCache_%s_%s");


    /**
     * Lifetime in seconds of a token entry; after it expires getUserByToken returns null for that
     * token.
     */
    private int cache_time_token = TimeUtils.DAY_SECONDS;
    public final static int _CACHE_TIME = TimeUtils.SECONDS_HOUR;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> _cacheService;
    private final String _cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public DingTalkUserInfoLogicImpl() {
        // The base service caches entities under _CACHE_KEY for _CACHE_TIME seconds.
        super(_CACHE_KEY, _CACHE_TIME, DingTalkUserInfoEntity.class);
    }

    protected IDao<DingTalkUserInfoEntity> getDao() {
        return this._dao;
    }

    @Override
    protected String[] getSubKeys(DingTalkUserInfoEntity entity) {
        // Gives each stored entity the corpId/openid index key, so getUser can find it without
        // knowing its id.
        final String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getCorpId(), entity.getOpenid());
        return new String[] {key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(this._cacheService, _cacheServiceName);
    }

    @Override
    public DingTalkUserInfoEntity getUser(String corpId, String userId) {
        // Either blank argument returns null without touching cache or database.
        if (StringUtils.isEmpty(corpId) || StringUtils.isEmpty(userId)) return null;
        // A transient probe entity carries only the two index fields used to build the key and
        // lookup.
        DingTalkUserInfoEntity entity = new DingTalkUserInfoEntity();
        entity.setCorpId(corpId);
        entity.setOpenid(userId);
        final String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getCorpId(), entity.getOpenid());
        return getByIndex(entity, key);
    }

    @Override
    public String generateToken(Long userId) {
        IRedis redis = getCacheClient();
        // The current time in milliseconds is fed into the token, so two calls for the same user
        // yield different tokens.
        final String key = System.currentTimeMillis() + "";
        byte[] tokenBytes = TokenUtils.getToken(userId + "", key);
        String token = Base64Util.encode(tokenBytes);
        // Swaps '=' and '+' in the Base64 text for '_' and '-'; the stored key uses this altered
        // form, so callers must send it back unchanged.
        token = token.replace("=", "_").replace("+", "-");
        final String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
        // A null userId is stored as the text "null", which later fails Long.parseLong in
        // getUserByToken.
        redis.set(tokenKey, userId + "", cache_time_token);
        return token;
    }

    @Override
    public DingTalkUserInfoEntity getUserByToken(String tokenCode) {
        try {
            IRedis redis = getCacheClient();
            final String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, tokenCode);
            String userId = redis.get(tokenKey);
            // Unknown or expired tokens return null.
            if (StringUtils.isEmpty(userId)) {
                return null;
            }
            // Long.parseLong throws on non-numeric stored text; that exception, like any Redis
            // failure, is caught below, logged, and turned into a null result.
            return get(Long.parseLong(userId));
        }catch (Exception e){
            logger.error("", e);
        }
        return null;
    }
}
