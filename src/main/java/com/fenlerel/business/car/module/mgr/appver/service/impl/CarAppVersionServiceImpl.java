/*
 * Serves app version records from the DAO, with the base entity data service handling caching
 * through a Redis client resolved by group name. getLastVersion and getAppVersion query the DAO
 * directly with a platform filter, and getAppVersion insists that the platform and version pair is
 * unique.
 */
package com.fenlerel.business.car.module.mgr.appver.service.impl;

import com.fenlerel.business.car.module.mgr.appver.dao.ICarAppVersionDao;
import com.fenlerel.business.car.module.mgr.appver.entity.CarAppVersionEntity;
import com.fenlerel.business.car.module.mgr.appver.service.ICarAppVersionService;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.my.basicservcie.INameResourceService;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.basicservcie.redis.IRedis;
import com.my.comservice.service.core.dataservice.base.BaseEntityDataService;
import com.my.comservice.utils.CacheUtils;
import com.my.dal.db.IDao;
import com.my.mycommon.utils.TimeUtils;

import java.util.List;

public class CarAppVersionServiceImpl extends BaseEntityDataService<CarAppVersionEntity> implements ICarAppVersionService{
	
	@Inject private ICarAppVersionDao _appVersionDao;
	@Inject @ServiceRedis protected INameResourceService<IRedis> cacheService;
		
	
	/**
	 * Prefix of every cache key built from CACHE_KEY; changing it moves all entries to new keys.
	 */
	private static final String VERSION = "blcar2.v1.0.2_";
	private static final String CACHE_KEY = VERSION + "app_version_cache_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
	
	private final String cacheServiceName = "core_cache_group_entity_0";	
	
	
	@Inject
	public CarAppVersionServiceImpl() 
	{
		// Hands the key template, the lifetime and the entity type to the base cache-backed data
		// service.
		super(CACHE_KEY, CACHE_TIME, CarAppVersionEntity.class);
	}

	protected IDao<CarAppVersionEntity> getDao() 
	{
		return _appVersionDao;
	}



	@Override
	protected String[] getSubKeys(CarAppVersionEntity entity) {
		// Empty: this entity registers no secondary cache keys.
		return new String[0];
	}



	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}



	@Override
	public CarAppVersionEntity getLastVersion(Integer platform) {
		if(platform == null){
			return null;
		}
		
		CarAppVersionEntity param = new CarAppVersionEntity();
		param.setPlatform(platform);
		// With descending app_version order, the first row is the newest version for the platform.
		List<CarAppVersionEntity> list = _appVersionDao.find2(param, " app_version desc ", 0, 2);
		if(list != null && !list.isEmpty() ){
			return list.get(0);
		}
		return null;
	}



	@Override
	public long count(CarAppVersionEntity param) {
		if(param == null){
			// A null filter counts as zero without reaching the DAO.
			return 0;
		}
		return _appVersionDao.count(param);
	}



	@Override
	public CarAppVersionEntity getAppVersion(Integer platform, Long appVersion) {
		if(platform == null || appVersion == null){
			return null;
		}
		CarAppVersionEntity param = new CarAppVersionEntity();
		param.setPlatform(platform);
		param.setAppversion(appVersion);
		List<CarAppVersionEntity> list = _appVersionDao.find(param, 0, 3);
		if(list == null || list.size() < 1){
			return null;
		}
		// A second match for the same platform and version throws IllegalArgumentException rather
		// than picking one.
		Preconditions.checkArgument(list.size() < 2);
		return list.get(0);
	}
	
}
