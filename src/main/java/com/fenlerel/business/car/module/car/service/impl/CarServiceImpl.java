/*
 * Serves car records from the database through a Redis-backed base data service, and attaches each
 * car's vehicle type before returning it. The constructor gives the base class a key template and
 * a lifetime. getDao supplies the store and getCacheClient supplies the cache server. Reads by id
 * and list queries both pass through validation, which asks the vehicle type service about each
 * car. Updates write to the database first and then refresh the cache from a fresh read.
 */
package com.fenlerel.business.car.module.car.service.impl;

import com.fenlerel.business.car.module.car.dao.ICarDao;
import com.fenlerel.business.car.module.car.entity.CarEntity;
import com.fenlerel.business.car.module.car.service.ICarService;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务逻辑实现
 *车辆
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


    /**
     * The lifetime is seven times TimeUtils.DAY_SECONDS, and the key template below expands to
     * v1.0_car_car_cache_%s.
     */
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS * 7;//缓存时间
    private static final String VERSION = "v1.0_car_";
    private static final String CACHE_KEY = VERSION + "car_cache_%s";

    //用于区分调用哪个redis缓存服务器,禁止修改
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public CarServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, CarEntity.class);
    }

    @Override
    protected IDao<CarEntity> getDao() {
        return _carDao;
    }

    @Override
    protected String[] getSubKeys(CarEntity car) {
        return new String[]{};
    }


    @Override
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(this.cacheService, cacheServiceName);
    }


    @Override
    public List<CarEntity> findList(CarEntity car, Integer pageNum, Integer limit) {
        // Results come newest first by id. pageNum and limit are passed through unchanged,
        // including the nulls sent by findList(Long).
        List<CarEntity> list = this.getDao().find2(car, " id desc", pageNum, limit);
        for (CarEntity entity : list) {
            this.validation(entity);
        }
        return list;
    }

    private void validation(CarEntity entity) {
        Long vehicleType = entity.getVehicleType();
        // A null or non-positive type id leaves the vehicle unset; otherwise one vehicle-type
        // lookup is made for each car.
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
    public boolean update(CarEntity car) {
        boolean isSuccess = this.getDao().update(car);
        if (isSuccess) {
            //数据库保存成功,重新查询并设置缓存
            car = this.getDao().get(car.getId(), CarEntity.class);
            this.setToCache(car);
        }
        return isSuccess;
    }


    @Override
    public long count(CarEntity query) {
        return this.getDao().count(query);
    }

    @Override
    public List<CarEntity> findList(Long driverId) {
        // A null id or an id below 1 returns null, not an empty list.
        if (driverId == null || driverId < 1) {
            return null;
        }
        CarEntity param = new CarEntity();
        param.setDriverId(driverId);
        return this.findList(param, null, null);
    }
}
