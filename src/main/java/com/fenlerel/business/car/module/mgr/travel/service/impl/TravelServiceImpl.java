/*
 * Serves travel records through the cached base entity service, to which getDao and getCacheClient
 * supply the injected DAO and a Redis client. Plain list queries and counts go straight to the
 * DAO's find2 and count. A booking filter or extra condition text instead builds a full SQL
 * statement with SqlUtils and runs it through getTravelList. The car-usage counts fetch the
 * matching travel rows and return how many came back.
 */
package com.fenlerel.business.car.module.mgr.travel.service.impl;

import com.fenlerel.business.car.common.utils.SqlUtils;
import com.fenlerel.business.car.module.mgr.travel.dao.ITravelDao;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.my.basicservcie.INameResourceService;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.basicservcie.redis.IRedis;
import com.my.comservice.service.core.dataservice.base.BaseEntityDataService;
import com.my.comservice.utils.CacheUtils;
import com.my.dal.db.IDao;
import com.my.mycommon.utils.TimeUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TravelServiceImpl extends BaseEntityDataService<TravelEntity> implements ITravelService{

	protected  final static Logger logger = LoggerFactory.getLogger(TravelServiceImpl.class);

	@Inject
	private ITravelDao _travelDao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Seven days in seconds, handed to the base class as the cache lifetime.
	 */
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS*7;
	private static final String VERSION = "blcar2.v1.0.1_";
	private static final String CACHE_KEY = VERSION+"travel_cache_%s";

	private final String cacheServiceName = "core_cache_group_entity_0";

	/**
	 * Guice injects the fields only after this constructor returns, so it must not touch the DAO
	 * or the cache service.
	 */
	@Inject
	public TravelServiceImpl(){
		super(CACHE_KEY, CACHE_TIME,TravelEntity.class);
	}

	protected IDao<TravelEntity> getDao() {
		return _travelDao;
	}

	@Override
	protected String[] getSubKeys(TravelEntity entity) {
		return new String[0];
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	/**
	 * Zero is rejected as well, so get(0) returns null without reaching the cache or the DAO.
	 */
	@Override
	public TravelEntity get(Long id) {
		//没有行程的id为null或-1
		if(id==null || id<1)
			return null;
		return super.get(id);
	}

	@Override
	public List<TravelEntity> findList(TravelEntity param, String order, Integer pageNum, Integer limit) {
		return this.getDao().find2(param, order, pageNum, limit);
	}

	@Override
	public List<TravelEntity> findList(TravelEntity param, Integer bookType, String order, Integer pageNum, Integer limit) {
		// Only whether bookType is null matters: 0, 1 and 2 all add the same book_time>0
		// condition.
		if(bookType==null){
			return this.getDao().find2(param, order, pageNum, limit);
		}
		//预约的行程
		return this.findList(param, " book_time>0 ", order, pageNum, limit);
	}

	@Override
	public List<TravelEntity> findList(TravelEntity param, String whereSql, String order, Integer pageNum, Integer limit) {
		if(StringUtils.isEmpty(whereSql)){
			return this.getDao().find2(param, order, pageNum, limit);
		}
		// A failing SQL build or query is logged and yields an empty list, the same result as no
		// matching rows.
		try{
			String sql = SqlUtils.selectData(TravelEntity.class, param, whereSql, order, pageNum, limit);
			return _travelDao.getTravelList(sql);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			return Lists.newArrayList();
		}
	}

	@Override
	public long count(TravelEntity query) {
		return this.getDao().count(query);
	}

	/**
	 * pageNo is zero-based: pageNo 2 with pageSize 10 becomes offset 20, and pageNo 0 starts at
	 * the first row.
	 */
	@Override
	public List<TravelEntity> getBookTravelByDriver(Long driverId, int nstatus, long minBookTime, long maxBookTime, int pageNo, int pageSize) {
		//dao 的 pageNo 是偏移量
		return _travelDao.getBookTravelByDriver(driverId, nstatus, minBookTime, maxBookTime, pageNo*pageSize, pageSize);
	}

	@Override
	public int getUsedCarCount(Long vehicleTypeId, Long useCarTime) throws Exception {
		long time = System.currentTimeMillis();
		// A missing time, or one of 1000 or less, means now; this is the same threshold
		// TravelView.copy2Submmit uses to treat a booking as immediate.
		if(useCarTime!=null && useCarTime>1000){
			time = useCarTime;
		}
		//未结束且在用车时间之前开始的行程
		return _travelDao.getUnfinishedTravelByType(vehicleTypeId, time).size();
	}

	@Override
	public long getUserCarCount(Long carId) {
		//0 为等待中，车辆空闲
		return _travelDao.getUsingTravelByCar(carId).size();
	}

}
