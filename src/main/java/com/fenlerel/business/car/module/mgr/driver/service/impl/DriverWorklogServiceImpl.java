/*
 * Runs the driver work log service with the same pattern as the driver service: a DAO beneath the
 * base entity data service, which caches entries for seven days. A second cache key built from
 * driver id and record time lets getDriverLog fetch one log without knowing its id. update writes
 * through the DAO, then reloads the row and puts it in the cache.
 */
package com.fenlerel.business.car.module.mgr.driver.service.impl;

import com.fenlerel.business.car.module.mgr.driver.dao.IDriverWorklogDao;
import com.fenlerel.business.car.module.mgr.driver.entity.DriverWorklogEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverWorklogService;
import com.google.inject.Inject;
import com.my.basicservcie.INameResourceService;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.basicservcie.redis.IRedis;
import com.my.comservice.service.core.dataservice.base.BaseEntityDataService;
import com.my.comservice.utils.CacheUtils;
import com.my.dal.db.IDao;
import com.my.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DriverWorklogServiceImpl extends BaseEntityDataService<DriverWorklogEntity> implements IDriverWorklogService{

	protected  final static Logger logger = LoggerFactory.getLogger(DriverWorklogServiceImpl.class);

	@Inject
	private IDriverWorklogDao _driverWorklogDao;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	/**
	 * Seven days in seconds.
	 */
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS*7;
	private static final String VERSION = "blcar2.v1.0.1_";
	private static final String CACHE_KEY = VERSION+"driver_worklog_cache_%s";
	/**
	 * Filled in order with the driver id and the record time. getSubKeys and getDriverLog must
	 * build it alike, or lookups miss entries cached on write.
	 */
	private static final String CACHE_SUB_KEY = VERSION+"driver_%s_worklog_%s_sub_cache";
	
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	@Inject
	public DriverWorklogServiceImpl(){
		super(CACHE_KEY, CACHE_TIME,DriverWorklogEntity.class);
	}
	
	protected IDao<DriverWorklogEntity> getDao() {
		return _driverWorklogDao;
	}



	@Override
	protected String[] getSubKeys(DriverWorklogEntity entity) {
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getDriverId(),entity.getRecordTime());
		return new String[]{key};
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	
	
	@Override
	public List<DriverWorklogEntity> findList(DriverWorklogEntity param, Integer pageNum, Integer limit) {
		List<DriverWorklogEntity> list = this.getDao().find2(param, " id desc", pageNum, limit);
		for(DriverWorklogEntity entity:list){
			validation(entity);
		}
		return list;
	}
	
	private void validation(DriverWorklogEntity entity){
		
	}

	@Override
	public long count(DriverWorklogEntity query) {
		return this.getDao().count(query);
	}
	@Override
	public boolean update(DriverWorklogEntity entity) {
		 boolean isSuccess = this.getDao().update(entity);
		 if(isSuccess){
			 entity  = this.getDao().get(entity.getId(), DriverWorklogEntity.class);
			 setToCache(entity); 
		 }
		 return isSuccess;
	}

	@Override
	public DriverWorklogEntity getDriverLog(Long driverId, String recordTime) {
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, driverId,recordTime);
		DriverWorklogEntity param = new DriverWorklogEntity();
		param.setDriverId(driverId);
		param.setRecordTime(recordTime);
		DriverWorklogEntity entity = this.getByIndex(param, key);
		if(entity!=null){
			validation(entity);
		}
		return entity;
	}

}
