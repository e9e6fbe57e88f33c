/** Stand-in for the in-house framework's data service base without a cache: straight to the DAO. */
package com.my.comservice.service.core.dataservice.base;

import com.my.comservice.service.core.dataservice.IEntityDaoService;
import com.my.dal.db.IDao;
import com.my.mycommon.orm.AutoIdEntity;

public abstract class BaseEntityDaoService<T extends AutoIdEntity> implements IEntityDaoService<T> {
    private final Class<T> _entityClass;

    protected BaseEntityDaoService(Class<T> entityClass) {
        _entityClass = entityClass;
    }

    protected abstract IDao<T> getDao();

    @Override
    public T get(Long id) {
        return getDao().get(id, _entityClass);
    }

    @Override
    public boolean update(T entity) {
        return getDao().update(entity);
    }
}
