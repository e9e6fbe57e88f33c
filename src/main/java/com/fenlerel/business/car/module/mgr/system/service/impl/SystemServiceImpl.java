/*
 * Implements ISystemService on top of BaseEntityDaoService, supplying the injected ISystemDao as
 * the store used by both the base class and the two query methods. findList returns one page
 * ordered by id descending, and count returns the number of rows that match the same probe.
 */
package com.fenlerel.business.car.module.mgr.system.service.impl;

import com.fenlerel.business.car.module.mgr.system.dao.ISystemDao;
import com.fenlerel.business.car.module.mgr.system.entity.SystemEntity;
import com.fenlerel.business.car.module.mgr.system.service.ISystemService;
import com.google.inject.Inject;
import com.my.comservice.service.core.dataservice.base.BaseEntityDaoService;
import com.my.dal.db.IDao;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemServiceImpl extends BaseEntityDaoService<SystemEntity> implements ISystemService {
    
    protected static final Logger logger = LoggerFactory.getLogger(SystemServiceImpl.class);
    
    @Inject
    private ISystemDao _systemDao;
    
    @Inject
    public SystemServiceImpl() {
        // Tells the base service which entity class it manages.
        super(SystemEntity.class);
    }
    
    @Override
    protected IDao<SystemEntity> getDao() {
        return _systemDao;
    }
    
    @Override
    public List<SystemEntity> findList(SystemEntity param, Integer pageNum, Integer limit) {
        // The page number goes to the DAO unchanged; SystemInfoLogic has already converted it to a
        // zero-based index.
        List<SystemEntity> list = getDao().find2(param, " id desc", pageNum, limit);
        for (SystemEntity entity : list) {
            validation(entity);
        }
        return list;
    }

    private void validation(SystemEntity entity) {
    }

    @Override
    public long count(SystemEntity param) {
        // A null probe yields 0 without querying the store.
        if(param == null){
            return 0;
        }
        return _systemDao.count(param);
    }
    
    
}
