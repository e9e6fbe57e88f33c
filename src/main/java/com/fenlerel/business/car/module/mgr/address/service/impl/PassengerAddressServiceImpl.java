/*
 * Backs passenger-address data access with the injected DAO and a Redis cache set up through the
 * base class. The constructor supplies the cache key pattern and lifetime, while getDao,
 * getCacheClient and getSubKeys give the base class its storage, cache client and secondary keys.
 * get and findList pass each loaded entity through validation, and update writes to the DAO and,
 * on success, refreshes the cache from a fresh read.
 */
package com.fenlerel.business.car.module.mgr.address.service.impl;

import com.fenlerel.business.car.module.mgr.address.dao.IPassengerAddressDao;
import com.fenlerel.business.car.module.mgr.address.entity.PassengerAddressEntity;
import com.fenlerel.business.car.module.mgr.address.service.IPassengerAddressService;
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
 * @ClassName PassengerAddressServiceImpl
 *  顾客收货地址相关表service 实现
 */
public class PassengerAddressServiceImpl extends BaseEntityDataService<PassengerAddressEntity> implements IPassengerAddressService {


    protected final static Logger logger = LoggerFactory.getLogger(PassengerAddressServiceImpl.class);


    @Inject
    private IPassengerAddressDao _passengerAddressDao;


    /**
     * init cache client.
     */
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;
    
    /**
     * 缓存过期时间
     */
    private final static int CACHE_TIME = TimeUtils.DAY_SECONDS * 7;
    /**
     * 缓存版本
     */
    private final static String VERSION = "blcar2.v1.0.1_";

    /**
     * 缓存key
     */
    private final static String CACHE_KEY = VERSION + "tPassengerAddress_cache_%s";


    /**
     * redis 配置
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    /**
     * construction call
     */
    @Inject
    public PassengerAddressServiceImpl() {
        // CACHE_KEY keeps its %s placeholder for the base class to fill; CACHE_TIME is seven times
        // TimeUtils.DAY_SECONDS.
        super(CACHE_KEY, CACHE_TIME, PassengerAddressEntity.class);
    }

    @Override
    protected IDao<PassengerAddressEntity> getDao() {
        return _passengerAddressDao;
    }

    /**
     * 获取二级缓存key
     */
    @Override
    protected String[] getSubKeys(PassengerAddressEntity entity) {
        // An empty array means no secondary cache keys are registered for an entity.
        return new String[0];
    }

    /**
     *  指定缓存的服务redis
     */
    @Override
    protected IRedis getCacheClient() {
        // Looks up the named cache group on every call instead of holding the client.
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }


    @Override
    public List<PassengerAddressEntity> findList(PassengerAddressEntity param, Integer pageNum, Integer limit) {
        // Goes straight to the DAO, not the cache, passing the " id desc" string with the page
        // index and limit.
        List<PassengerAddressEntity> list = getDao()
                .find2(param, " id desc", pageNum, limit);
        for (PassengerAddressEntity entity : list) {
            // 数据校验
            validation(entity);
        }
        return list;

    }


    @Override
    public PassengerAddressEntity get(Long id) {
        PassengerAddressEntity entity = super.get(id);
        if (entity != null) {
            // 数据校验
            validation(entity);
        }

        return entity;
    }
    // ======================result validation start=================

    private void validation(PassengerAddressEntity entity) {
        // 这里设置需要验证的字段 对应的t_passenger_address 表 键位key
    }

    // ======================result validation end=================


    @Override
    public boolean update(PassengerAddressEntity entity) {
        boolean isSuccess = getDao().update(entity);
        if (isSuccess) {
            // The row is re-read from the DAO so the cache gets the full stored record rather than
            // the possibly partial entity passed in; reassigning the local leaves the caller's
            // object unchanged.
            entity = getDao().get(entity.getId(), PassengerAddressEntity.class);
            setToCache(entity);
        }
        return isSuccess;
    }


    @Override
    public long count(PassengerAddressEntity query) {
        // Counts all matching rows with no paging, straight from the DAO.
        return getDao().count(query);
    }


}
