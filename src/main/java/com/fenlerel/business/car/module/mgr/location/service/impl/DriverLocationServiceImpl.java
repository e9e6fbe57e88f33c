/*
 * Stores driver track points through IDriverLocationDao and builds the base entity service with a
 * key pattern, cache time and entity class. getCacheClient supplies a Redis client to that
 * service. findList and count pass the filter straight to the DAO. deleteTracks removes old points
 * in batches of DELETE_PAGE_SIZE, each through the base class's delete.
 */
package com.fenlerel.business.car.module.mgr.location.service.impl;

import com.fenlerel.business.car.module.mgr.location.dao.IDriverLocationDao;
import com.fenlerel.business.car.module.mgr.location.entity.DriverLocationEntity;
import com.fenlerel.business.car.module.mgr.location.service.IDriverLocationService;
import com.google.inject.Inject;
import com.my.basicservcie.INameResourceService;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.basicservcie.redis.IRedis;
import com.my.comservice.service.core.dataservice.base.BaseEntityDataService;
import com.my.comservice.utils.CacheUtils;
import com.my.dal.db.IDao;
import com.my.mycommon.utils.TimeUtils;

import java.util.List;

public class DriverLocationServiceImpl extends BaseEntityDataService<DriverLocationEntity> implements IDriverLocationService{

	@Inject
	private IDriverLocationDao _driverLocationDao;
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	private static final int CACHE_TIME = TimeUtils.SECONDS_HOUR;
	private static final String VERSION = "blcar2.v1.0.1_";
	/**
	 * The %s slot takes an entity key. VERSION is part of every key, so changing it means entries
	 * written under the old prefix are no longer found.
	 */
	private static final String CACHE_KEY = VERSION+"driver_location_cache_%s";

	private static final int DELETE_PAGE_SIZE = 100;

	private final String cacheServiceName = "core_cache_group_entity_0";

	@Inject
	public DriverLocationServiceImpl(){
		super(CACHE_KEY, CACHE_TIME,DriverLocationEntity.class);
	}

	protected IDao<DriverLocationEntity> getDao() {
		return _driverLocationDao;
	}



	@Override
	protected String[] getSubKeys(DriverLocationEntity entity) {
		// An empty array, so no extra keys beyond the CACHE_KEY pattern are handed to the base
		// class for any point.
		return new String[0];
	}

	/**
	 * Looks the client up by the fixed name cacheServiceName on each call instead of holding it in
	 * a field.
	 */
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}


	@Override
	public List<DriverLocationEntity> findList(DriverLocationEntity param, Integer pageNum, Integer limit) {
		//轨迹和距离需要按时间先后
		return this.getDao().find2(param, " id asc", pageNum, limit);
	}

	@Override
	public long count(DriverLocationEntity query) {
		return this.getDao().count(query);
	}

	@Override
	public void deleteTracks(Long driverId, long maxTime) {
		List<DriverLocationEntity> list;
		do{
			//删除后再取第一页
			list = _driverLocationDao.getTracksBefore(driverId, maxTime, 0, DELETE_PAGE_SIZE);
			for(DriverLocationEntity entity:list){
				this.delete(entity.getId());
			}
		}while(list.size() >= DELETE_PAGE_SIZE);
	}

}
