/**
 * Stand-in for the in-house framework's cached data service base. Redis holds String.format(cacheKey, id) -> entity
 * JSON (fastjson) and each sub-key of getSubKeys -> id, all for cacheTime seconds.
 */
package com.my.comservice.service.core.dataservice.base;

import com.alibaba.fastjson.JSON;
import com.my.basicservcie.redis.IRedis;
import com.my.comservice.service.core.dataservice.IEntityDataService;
import com.my.dal.db.IDao;
import com.my.mycommon.orm.AutoIdEntity;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseEntityDataService<T extends AutoIdEntity> implements IEntityDataService<T> {
    private final String _cacheKey;     // 含一个 %s（id）
    private final int _cacheTime;       // 秒
    private final Class<T> _entityClass;

    protected BaseEntityDataService(String cacheKey, int cacheTime, Class<T> entityClass) {
        _cacheKey = cacheKey;
        _cacheTime = cacheTime;
        _entityClass = entityClass;
    }

    protected abstract IDao<T> getDao();

    /** 二级索引key，值为 id */
    protected abstract String[] getSubKeys(T entity);

    protected abstract IRedis getCacheClient();

    @Override
    public T get(Long id) {
        return id == null ? null : get(id.longValue());
    }

    public T get(long id) {
        String json = getCacheClient().get(String.format(_cacheKey, id));
        if (json != null) {
            return JSON.parseObject(json, _entityClass);
        }
        T entity = getDao().get(id, _entityClass);
        setToCache(entity);
        return entity;
    }

    /** 先按二级索引key取 id，未命中或该行已不带此key（改名后的旧索引）则删掉旧key、按样例查库并写缓存 */
    protected T getByIndex(T example, String subKey) {
        String id = getCacheClient().get(subKey);
        if (StringUtils.isNotEmpty(id)) {
            T entity = get(Long.parseLong(id));
            if (entity != null && Arrays.asList(getSubKeys(entity)).contains(subKey)) {
                return entity;
            }
            getCacheClient().del(subKey);
        }
        List<T> list = getDao().find(example, 0, 1);
        if (list.isEmpty()) {
            return null;
        }
        T entity = list.get(0);
        setToCache(entity);
        return entity;
    }

    protected void setToCache(T entity) {
        if (entity == null || entity.getId() == null) {
            return;
        }
        IRedis redis = getCacheClient();
        redis.set(String.format(_cacheKey, entity.getId()), JSON.toJSONString(entity), _cacheTime);
        for (String subKey : getSubKeys(entity)) {
            redis.set(subKey, entity.getId().toString(), _cacheTime);
        }
    }

    @Override
    public T add(T entity) {
        getDao().insert(entity);
        setToCache(entity);
        return entity;
    }

    @Override
    public boolean update(T entity) {
        boolean isSuccess = getDao().update(entity);
        if (isSuccess) {
            getCacheClient().del(String.format(_cacheKey, entity.getId()));
            setToCache(getDao().get(entity.getId(), _entityClass));
        }
        return isSuccess;
    }

    @Override
    public boolean delete(long id) {
        T entity = get(id);
        boolean isSuccess = getDao().delete(id);
        IRedis redis = getCacheClient();
        redis.del(String.format(_cacheKey, id));
        if (entity != null) {
            for (String subKey : getSubKeys(entity)) {
                redis.del(subKey);
            }
        }
        return isSuccess;
    }

    @Override
    public List<T> find(T example, Integer pageNum, Integer pageSize) {
        return getDao().find(example, pageNum, pageSize);
    }
}
