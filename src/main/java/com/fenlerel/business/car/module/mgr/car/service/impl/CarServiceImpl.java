/*
 * Serves car records from the DAO and a Redis-backed cache, and attaches each car's vehicle type
 * record before returning it. The base class receives the id key format and cache lifetime, and
 * getSubKeys adds a second key per car built from its plate number. getCarByNum looks cars up
 * through that same plate key. Reads by id and paged lists both pass through validation, which
 * attaches the vehicle type, while update writes to the DAO first and then caches the row as
 * reread.
 */
package com.fenlerel.business.car.module.mgr.car.service.impl;

import com.fenlerel.business.car.module.mgr.car.dao.ICarDao;
import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 汽车车辆表 Service层接口实现类
 */
public class CarServiceImpl extends BaseEntityDataService<CarEntity> implements ICarService {

    protected static final Logger logger = LoggerFactory.getLogger(CarServiceImpl.class);

    @Inject
    private ICarDao _carDao;
    @Inject
    private IVehicleTypeService vehicleTypeService;
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS * 7;
    /**
     * The prefix is prepended to both key formats below, so the id key and the plate key share it.
     */
    private static final String VERSION = "blcar2.v1.0.3_";
    private static final String CACHE_KEY = VERSION + "car_cache_%s";
    private static final String CACHE_SUB_KEY = VERSION + "car_sub_cache_%s";
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public CarServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, CarEntity.class);
    }

    protected IDao<CarEntity> getDao() {
        return _carDao;
    }

    /**
     * The key returned here and the one getCarByNum builds both use CACHE_SUB_KEY with the plate,
     * so changing one format without the other would stop the two keys agreeing.
     */
    @Override
    protected String[] getSubKeys(CarEntity entity) {
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getPlateNumber());
        return new String[]{key};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    public List<CarEntity> findList(CarEntity query, Integer pageNum, Integer pageSize) {
        // Rows come newest first by id. Each row then costs one vehicle type lookup in validation,
        // so a page of 10 makes 10 calls to vehicleTypeService.
        List<CarEntity> list = this.getDao().find2(query, " id desc", pageNum, pageSize);
        for (CarEntity entity : list) {
            validation(entity);
        }
        return list;
    }

    private void validation(CarEntity entity) {
        Long vehicleType = entity.getVehicleType();
        // A null, zero or negative type id leaves the vehicle unset instead of looking it up.
        if (vehicleType != null && vehicleType > 0) {
            VehicleTypeEntity vehicle = vehicleTypeService.get(vehicleType);
            entity.setVehicle(vehicle);
        }
    }

    @Override
    public CarEntity get(long id) {
        CarEntity entity = super.get(id);
        if (entity != null) {
            this.validation(entity);
        }
        return entity;
    }

    @Override
    public CarEntity getCarByNum(String plateNumber) {
        // A null or empty plate returns null without touching the cache or the DAO.
        if (StringUtils.isEmpty(plateNumber)) {
            return null;
        }
        CarEntity param = new CarEntity();
        param.setPlateNumber(plateNumber);
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, param.getPlateNumber());
        return getByIndex(param, key);
    }

    @Override
    public boolean update(CarEntity entity) {
        boolean isSuccess = this.getDao().update(entity);
        if (isSuccess) {
            // The reread row, not the caller's possibly partial entity, is what gets cached. It is
            // cached without the vehicle attached, and get adds that on each read.
            entity = this.getDao().get(entity.getId(), CarEntity.class);
            this.setToCache(entity);
        }
        return isSuccess;
    }

    @Override
    public long count(CarEntity query) {
        return this.getDao().count(query);
    }

}
