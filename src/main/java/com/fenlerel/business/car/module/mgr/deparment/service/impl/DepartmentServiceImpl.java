/*
 * Department storage built on BaseEntityDataService, which is given the primary cache key pattern,
 * a cache lifetime and the entity class. Reads and writes pass through the base class with
 * IDepartmentDao as the database access and a Redis client fetched by group name from
 * cacheService. getSubKeys registers a second cache key per department built from its name, and
 * getDepartmentByName rebuilds that same key to look the department up through getByIndex. Paged
 * lists, counts and the full listing skip the cache and query the DAO directly.
 */
package com.fenlerel.business.car.module.mgr.deparment.service.impl;

import com.fenlerel.business.car.module.mgr.deparment.dao.IDepartmentDao;
import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.fenlerel.business.car.module.mgr.deparment.service.IDepartmentService;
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

/***
 * 部门service实现
 */
public class DepartmentServiceImpl extends BaseEntityDataService<DepartmentEntity> implements IDepartmentService{

	protected static final Logger logger = LoggerFactory.getLogger(DepartmentServiceImpl.class);

	@Inject
	private IDepartmentDao _departmentDao;

	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;

	/**
	 * Cache lifetime of seven times TimeUtils.DAY_SECONDS, passed to the base class together with
	 * CACHE_KEY.
	 */
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS * 7;
	/**
	 * Both key patterns start with this prefix, so changing it leaves entries stored under the old
	 * prefix unreachable.
	 */
	private static final String VERSION = "blcar2.v1.0.1_";
	private static final String CACHE_KEY = VERSION+"department_cache_%s";
	/**
	 * Name-based key pattern; getSubKeys and getDepartmentByName must format it the same way or
	 * name lookups will miss the cached entry.
	 */
	private static final String CACHE_SUB_KEY = VERSION+"department_sub_cache_%s";
	private final String cacheServiceName = "core_cache_group_entity_0";


	@Inject
	public DepartmentServiceImpl() {
		super(CACHE_KEY, CACHE_TIME, DepartmentEntity.class);
	}

	protected IDao<DepartmentEntity> getDao() {
		return _departmentDao;
	}

	@Override
	protected String[] getSubKeys(DepartmentEntity entity) {
		// One secondary key per department, derived from its name.
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getName());
		return new String[]{key};
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}

	@Override
	public List<DepartmentEntity> findList(DepartmentEntity param, Integer pageNum, Integer limit) {
		// Newest ids come first; page and limit are passed through unchanged.
		return getDao().find2(param, " id desc", pageNum, limit);
	}

	@Override
	public long count(DepartmentEntity query) {
		return getDao().count(query);
	}

	@Override
	public List<DepartmentEntity> findAllDeparts() {
		DepartmentEntity param = new DepartmentEntity();
		// An empty filter entity with null page and limit is passed to find2, ordered by name
		// descending.
		return _departmentDao.find2(param, " name desc ", null, null);
	}

	@Override
	public DepartmentEntity add(DepartmentEntity entity) {
		return super.add(entity);
	}

	@Override
	public boolean delete(long id) {
		return super.delete(id);
	}

	@Override
	public boolean update(DepartmentEntity entity) {
		// Goes to the DAO directly, unlike add and delete, which go through the base class;
		// the stored row is then re-read into the cache so get sees the change.
		boolean isSuccess = getDao().update(entity);
		if (isSuccess) {
			setToCache(getDao().get(entity.getId(), DepartmentEntity.class));
		}
		return isSuccess;
	}

    @Override
    public DepartmentEntity getDepartmentByName(String name) {
        // A null or empty name returns null without touching the cache or database.
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        DepartmentEntity param = new DepartmentEntity();
        param.setName(name);

        // Rebuilds the key produced by getSubKeys so getByIndex can find the department by name.
        String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, param.getName());
        return this.getByIndex(param, key);
    }
}
