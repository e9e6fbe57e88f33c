/*
 * Keeps per-driver trip totals in buckets keyed by year, month, day, week, hour and driver, stored
 * through the DAO and cached in Redis by the base class. statistics reduces a trip to a start time
 * and a non-negative duration, and createEntity derives the bucket fields from that start time.
 * getStatisticsByTime then finds an existing bucket through the same sub key that getSubKeys
 * registers. A found bucket is incremented and passed to update; otherwise a new one is built and
 * passed to add. findList and count serve paged queries straight from the DAO.
 */
package com.fenlerel.business.car.module.mgr.statistics.service.impl;

import com.fenlerel.business.car.module.mgr.statistics.dao.IDriverStatisticsDao;
import com.fenlerel.business.car.module.mgr.statistics.entity.DriverStatisticsEntity;
import com.fenlerel.business.car.module.mgr.statistics.service.IDriverStatisticsService;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.google.inject.Inject;
import com.my.basicservcie.INameResourceService;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.basicservcie.redis.IRedis;
import com.my.comservice.service.core.dataservice.base.BaseEntityDataService;
import com.my.comservice.utils.CacheUtils;
import com.my.dal.db.IDao;
import com.my.mycommon.utils.TimeUtils;

import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DriverStatisticsServiceImpl extends BaseEntityDataService<DriverStatisticsEntity> implements IDriverStatisticsService {
	protected static final Logger logger = LoggerFactory.getLogger(DriverStatisticsServiceImpl.class);
	
	@Inject
	private IDriverStatisticsDao _driverStatisticsDao;
	
	@Inject
	@ServiceRedis
    protected INameResourceService<IRedis> cacheService;
	
	/**
	 * Entries live for seven times TimeUtils.DAY_SECONDS, a value the constructor hands to the
	 * base class.
	 */
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS * 7;
	    
    private static final String VERSION = "blcar2.v1.0.1_";
    /**
     * The six placeholders take year, month, day, week, hour and driverId in that order.
     * getSubKeys and getStatisticsByTime must fill them the same way, or lookups miss the cached
     * entry.
     */
    private static final String CACHE_SUB_KEY = VERSION + "driver_statistics_%s_%s_%s_%s_%s_%s" + "_sub_cache";
    /**
     * Primary cache key template with one placeholder, handed to the base class by the
     * constructor.
     */
    private static final String CACHE_KEY = VERSION + "driver_statistics_cache_%s";
	
	@Inject
	public DriverStatisticsServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, DriverStatisticsEntity.class);
	}
	 
    protected IDao<DriverStatisticsEntity> getDao() {
        return _driverStatisticsDao;
    }
	
    /**
     * Builds the secondary index key for an entity. It must equal the key getStatisticsByTime builds
     * for the same bucket, so that an entity saved by add or update is found again.
     */
    @Override
    protected String[] getSubKeys(DriverStatisticsEntity entity) {
        String key = CacheUtils.genCacheKey(
        		CACHE_SUB_KEY, 
        		entity.getYear(),
        		entity.getMonth(),
        		entity.getDay(),
        		entity.getWeek(),
        		entity.getHour(),
        		entity.getDriverId()
        	);
        return new String[] { key };
    }
    
    /**
     * Names the Redis group that getCacheClient asks CacheUtils to pick from the injected
     * cacheService.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }


	@Override
	public List<DriverStatisticsEntity> findList(DriverStatisticsEntity param, Integer pageNum, Integer limit) {
		// Sorting by id descending puts the highest ids first; pageNum and limit go to the DAO
		// unchanged.
		List<DriverStatisticsEntity> list = getDao().find2(param, " id desc", pageNum, limit);
		for(DriverStatisticsEntity entity : list) {
			validation(entity);
		}
		return list;
	}


	@Override
	public long count(DriverStatisticsEntity query) {
		return getDao().count(query);
	}
	
	private void validation(DriverStatisticsEntity entity){
	}
	

	@Override
	public DriverStatisticsEntity statistics(TravelEntity travel) {
		Long startTime = travel.getStartTime();
		Long endTime = travel.getEndTime();
		// A missing time becomes 0, so a trip with no start time is bucketed at epoch 0 in the
		// default time zone.
		if(startTime == null) {
			startTime = 0l;
		}
		if(endTime == null) {
			endTime = 0l;
		}
		Long time = endTime - startTime;
		// An end before the start would give a negative span, so it is clamped: start 5000 and end
		// 4000 count a trip of time 0, while start 1000 and end 4600 give 3600.
		if(time <= 0) {
			time = 0l;
		}
		return createEntity(startTime, time, travel.getDriverId(), travel.getDistance());
	}
	
	private DriverStatisticsEntity createEntity(Long startTime, Long time, Long driverId, Long distance){
		// Calendar.getInstance uses the JVM default time zone and locale, so every bucket field,
		// WEEK_OF_YEAR above all, follows them.
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(startTime);
		Integer year = calender.get(Calendar.YEAR);
		// Calendar months run 0 to 11, so the +1 stores 1 to 12.
		Integer month = calender.get(Calendar.MONTH) + 1;
		Integer day = calender.get(Calendar.DATE);
		Integer week = calender.get(Calendar.WEEK_OF_YEAR);
		// DAY_OF_WEEK gives Sunday 1 through Saturday 7; minus one plus the zero check maps Monday
		// to 1 and Sunday to 7.
		Integer dayWeek = calender.get(Calendar.DAY_OF_WEEK) - 1;
		if(dayWeek == 0) {
			dayWeek = 7;
		}
		// HOUR_OF_DAY runs 0 to 23, so stored hours run 1 to 24; a trip starting at 00:30 lands in
		// hour 1.
		Integer hour = calender.get(Calendar.HOUR_OF_DAY) + 1;
		// dayWeek is left out of the lookup because it follows from year, month and day.
		DriverStatisticsEntity entity = getStatisticsByTime(year, month, day, week, hour, driverId);
		if(entity != null){
			// An existing bucket gains one trip plus this trip's time and distance. Null counters
			// start from this trip's values; a trip with no distance leaves the distance as it is.
			entity.setTravelCount(entity.getTravelCount() == null ? 1 : entity.getTravelCount() + 1);
			entity.setDriverTime(entity.getDriverTime() == null ? time : entity.getDriverTime() + time);
			entity.setDistance(entity.getDistance() == null ? distance : distance == null ? entity.getDistance() : entity.getDistance() + distance);
			this.update(entity);
		} else {
			// A new bucket starts at one trip with this trip's time and distance, and the distance
			// may be null here.
			entity = new DriverStatisticsEntity();
			entity.setDriverId(driverId);
			entity.setYear(year);
			entity.setMonth(month);
			entity.setDay(day);
			entity.setWeek(week);
			entity.setHour(hour);
			entity.setDayWeek(dayWeek);
			entity.setTravelCount(1);
			entity.setDriverTime(time);
			entity.setDistance(distance);
			this.add(entity);
		}
		return entity;
	}
	
	public DriverStatisticsEntity getStatisticsByTime(Integer year, Integer month, Integer day, Integer week, Integer hour, Long driverId){
		// The key uses the same six values in the same order as getSubKeys, and the query entity
		// repeats them so getByIndex gets both the key and the matching fields.
		String key = CacheUtils.genCacheKey(
        		CACHE_SUB_KEY, 
        		year,
        		month,
        		day,
        		week,
        		hour,
        		driverId
        	);
		DriverStatisticsEntity param = new DriverStatisticsEntity();
		param.setYear(year);
		param.setMonth(month);
		param.setDay(day);
		param.setWeek(week);
		param.setHour(hour);
		param.setDriverId(driverId);
		
		DriverStatisticsEntity entity = this.getByIndex(param, key);
		if(entity != null) {
			validation(entity);
		}
		return entity;
	}
	
	
	/**
	 * Prints the current time's calendar fields; month and hour are printed as Calendar returns
	 * them, without the +1 that createEntity adds.
	 */
	public static void main(String[] args) {
	
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(System.currentTimeMillis());
		
		Integer year = calender.get(Calendar.YEAR);
		Integer month = calender.get(Calendar.MONTH);
		Integer day = calender.get(Calendar.DATE);
		Integer week = calender.get(Calendar.WEEK_OF_YEAR);
		Integer hour = calender.get(Calendar.HOUR_OF_DAY);  
		Integer dayWeek = calender.get(Calendar.DAY_OF_WEEK) - 1;
		if(dayWeek == 0) {
			dayWeek = 7;
		}
		
		System.out.println("year:" + year);
		System.out.println("month:" + month);
		System.out.println("day:" + day);
		System.out.println("week:" + week);
		System.out.println("dayweek:" + dayWeek);
		System.out.println("hour" + hour);
		

	}
}
