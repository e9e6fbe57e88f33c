/*
 * Implements the passenger service on top of BaseEntityDataService, which receives the main cache
 * key pattern and lifetime in the constructor. The DAO is supplied through getDao, and
 * getCacheClient resolves a Redis client from the named cache group. Lookups by (userId, userType)
 * go through a secondary cache key, built with the same pattern and argument order in getSubKeys
 * and getPassenger. Paging and counting go straight to the DAO, with no cache involved.
 */
package com.fenlerel.business.car.module.mgr.passenger.service.impl;

import com.fenlerel.business.car.module.mgr.deparment.service.IDepartmentService;
import com.fenlerel.business.car.module.mgr.passenger.dao.IPassengerDao;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.module.user.constant.UserTypeEnum;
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

public class PassengerServiceImpl extends BaseEntityDataService<Passenger4UserEntity> implements IPassengerService{

	protected final static Logger logger = LoggerFactory.getLogger(PassengerServiceImpl.class);

	@Inject
	private IPassengerDao _passengerDao;


	@Inject
	private ITravelService travelService;

	@Inject
	private IDepartmentService departmentService;


	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	private final static int CACHE_TIME=TimeUtils.SECONDS_HOUR;
	/**
	 * Prefix shared by both key patterns, so changing it moves every cached passenger entry to new
	 * keys.
	 */
	private final static String VERSION="blcar2.v1.0.3_";
	private final static String CACHE_KEY=VERSION+"passenger_cache_%s";
	/**
	 * Secondary index key pattern filled with userId then userType, both as strings.
	 */
	private final static String CACHE_SUB_KEY=VERSION+"passenger_sub_cache_%s_%s";

	/**
	 * Name of the Redis group that getCacheClient resolves through CacheUtils.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";

	@Inject
	public PassengerServiceImpl(){
		// Hands the primary key pattern, the TimeUtils.SECONDS_HOUR lifetime and the entity class
		// to the base service, which drives its caching.
		super(CACHE_KEY, CACHE_TIME,Passenger4UserEntity.class);
	}

	@Override
	protected IDao<Passenger4UserEntity> getDao() {
		return this._passengerDao;
	}

	@Override
	protected String[] getSubKeys(Passenger4UserEntity entity) {
		// must match the index key built in getPassenger (userId, userType)
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getUserId()+"", entity.getUserType()+"");
		return new String[] { key };
	}

	@Override
	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}


	@Override
	public List<Passenger4UserEntity> findList(Passenger4UserEntity param, Integer pageNum, Integer limit) {
		// Results are ordered newest id first, and pageNum and limit are passed through unchanged.
		return this.getDao().find2(param," id desc",pageNum,limit);
	}

	@Override
	public long count(Passenger4UserEntity query) {
		return this.getDao().count(query);
	}

	public Passenger4UserEntity getPassengerByWeixin(Long weixinUserId){
		return getPassenger(weixinUserId, UserTypeEnum.weixin.getIndex());
	}

	public Passenger4UserEntity getPassengerByDingTalk(Long dingtalkId){
		return getPassenger(dingtalkId, UserTypeEnum.dingtalk.getIndex());
	}

	public Passenger4UserEntity getPassenger(Long userId,Integer userType){
		// Either id part being null returns null without touching cache or database.
		if(userId!=null&&userType!=null){
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, userId+"", userType+"");

		Passenger4UserEntity param=new Passenger4UserEntity();
		param.setUserId(userId);
		param.setUserType(userType);

		// The entity carries only userId and userType as the lookup filter, and the sub-key is the
		// same one getSubKeys produces for that pair.
		return this.getByIndex(param, key);
		}
		return null;
	}

}
