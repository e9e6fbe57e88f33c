/*
 * Serves vehicle types through the cached base entity service, which is given the DAO and a Redis
 * client resolved by a fixed group name. Lists and counts go straight to the DAO's find2 and
 * count. Paged lists are ordered by id descending, and the full list by id ascending.
 */
package com.fenlerel.business.car.module.mgr.vehicle.service.impl;

import com.fenlerel.business.car.module.mgr.vehicle.dao.IVehicleTypeDao;
import com.fenlerel.business.car.module.mgr.vehicle.entity.VehicleTypeEntity;
import com.fenlerel.business.car.module.mgr.vehicle.service.IVehicleTypeService;
import com.google.inject.Inject;
import com.my.basicservcie.INameResourceService;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.basicservcie.redis.IRedis;
import com.my.comservice.service.core.dataservice.base.BaseEntityDataService;
import com.my.comservice.utils.CacheUtils;
import com.my.dal.db.IDao;
import com.my.mycommon.utils.TimeUtils;

import java.util.List;

/***
 * 车辆类型service实现
 */
public class VehicleTypeServiceImpl extends BaseEntityDataService<VehicleTypeEntity> implements IVehicleTypeService{

	@Inject
	private IVehicleTypeDao _vehicleTypeDao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS * 7;
	private static final String VERSION = "blcar2.v1.0.1_";
	private static final String CACHE_KEY = VERSION+"vehicle_type_cache_%s";
	private final String cacheServiceName = "core_cache_group_entity_0";


	/**
	 * Fields are injected after this constructor runs, so the base class receives only the key
	 * template, the seven-day lifetime and the entity class here.
	 */
	@Inject
	public VehicleTypeServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, VehicleTypeEntity.class);
	}

	protected IDao<VehicleTypeEntity> getDao() {
		return _vehicleTypeDao;
	}

	@Override
	protected String[] getSubKeys(VehicleTypeEntity entity) {
		return new String[0];
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	/**
	 * An id of 0 or below is treated like a missing type: get(0) returns null without a cache or
	 * DAO lookup.
	 */
	@Override
	public VehicleTypeEntity get(Long id) {
		//车辆的类型可能为空
		if (id == null || id < 1) {
			return null;
		}
		return super.get(id);
	}

	@Override
	public List<VehicleTypeEntity> findList(VehicleTypeEntity param, Integer pageNum, Integer limit) {
		return getDao().find2(param, " id desc", pageNum, limit);
	}

	@Override
	public long count(VehicleTypeEntity query) {
		return getDao().count(query);
	}

	@Override
	public List<VehicleTypeEntity> findAllTypes() {
		// An entity with no fields set, plus null page and limit, asks find2 for every type.
		VehicleTypeEntity param = new VehicleTypeEntity();
		return getDao().find2(param, " id asc", null, null);
	}
}
