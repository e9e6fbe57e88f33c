/*
 * Serves SysUserEntity data through a cache-backed base class. Entities are cached under an id key
 * and a second key per telephone. Login tokens live in the same Redis client as token-to-id
 * entries. generateToken writes that entry and getUserByToken reads it back, loading the user
 * through the cached get. Update writes to the database, then refreshes the cache from the stored
 * row.
 */
package com.fenlerel.business.car.module.mgr.user.service.impl;

import com.fenlerel.business.car.module.mgr.user.dao.ISysUserDao;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.google.common.collect.Lists;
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

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysUserServiceImpl extends BaseEntityDataService<SysUserEntity> implements ISysUserService {
	protected static final Logger logger = LoggerFactory.getLogger(SysUserServiceImpl.class);

	@Inject
	private ISysUserDao _userDao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Lifetime shared by cached entities and login tokens.
	 */
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS * 7;
	private static final String VERSION = "blcar2.v1.0.1_";
	private static final String CACHE_KEY = VERSION + "user_cache_%s";
	/**
	 * getSubKeys and getUserByPhone both build keys from this, so phone lookups find the index
	 * entry each entity gets.
	 */
	private static final String CACHE_SUB_KEY = VERSION + "user_sub_cache_%s";
	
	/**
	 * Token keys carry no prefix, so changing the prefix leaves existing token entries in place.
	 */
	private static final String CACHE_TOKEN_KEY = "car_user_token_%s";

	/**
	 * 默认cache group
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";


	/**
	 * 按手机号生成的二级缓存key
	 */
	@Override
	protected String[] getSubKeys(SysUserEntity entity) {
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getTelephone());
		return new String[] { key };
	}
	
	@Inject
	public  SysUserServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, SysUserEntity.class);
	}

	protected IDao<SysUserEntity> getDao() {
		return _userDao;
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}


	@Override
	public List<SysUserEntity> findList(SysUserEntity param, Integer pageNum, Integer limit) {
		// Newest id first; pageNum arrives already reduced by one from the logic layer.
		return getDao().find2(param, " id desc", pageNum, limit);
	}
	
	@Override
	public List<SysUserEntity> findList(String roleName) {
		// An empty role name returns an empty list without querying.
		if (StringUtils.isEmpty(roleName)) {
			return Lists.newArrayList();
		}
		
		SysUserEntity param = new SysUserEntity();
		param.setRole(roleName);
		return _userDao.find(param, null, null);
	}

	@Override
	public SysUserEntity getUserByToken(String token) {
		try {
			IRedis redis = getCacheClient();
			String key = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
			String userId = redis.get(key);
			// A missing token entry yields null; any failure, such as a non-numeric stored id, is
			// logged and also yields null.
			if (userId == null) {
				return null;
			}
			return get(Long.parseLong(userId));
		} catch (Exception e) {
			logger.error("", e);
			return null;
		}
	}

	@Override
	public String generateToken(Long id) {
		IRedis redis = getCacheClient();
		// The current time in milliseconds gives each login a different key for TokenUtils, and
		// each resulting token is stored as its own entry.
		String key = System.currentTimeMillis()+"";
		byte[] tokenBytes = TokenUtils.getToken(id+"", key);
		String token = Base64Util.encode(tokenBytes);
		String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
		redis.set(tokenKey, id+"" , CACHE_TIME);
		return token;
	}

	@Override
	public SysUserEntity getUserByPhone(String telephone) {
		String phoneKey = CacheUtils.genCacheKey(CACHE_SUB_KEY, telephone);
		SysUserEntity param = new SysUserEntity();
		param.setTelephone(telephone);
		return getByIndex(param, phoneKey);
	}

	@Override
	public boolean update(SysUserEntity entity) {
		boolean isSuccess = getDao().update(entity);
		if (isSuccess) {
			// Reloads the full row so the cache holds stored values, not only the fields the
			// caller set.
			entity = getDao().get(entity.getId(), SysUserEntity.class);
			setToCache(entity);
		}
		return isSuccess;
	}

	@Override
	public long count(SysUserEntity query) {
		return getDao().count(query);
	}

}
