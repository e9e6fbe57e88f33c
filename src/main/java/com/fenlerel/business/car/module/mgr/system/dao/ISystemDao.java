/*
 * Declares the data-access interface for SystemEntity rows; the @Dao annotation ties it to that
 * entity class.
 */
package com.fenlerel.business.car.module.mgr.system.dao;

import com.fenlerel.business.car.module.mgr.system.entity.SystemEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

@Dao(entityClass = SystemEntity.class)
public interface ISystemDao extends IDao<SystemEntity> {

}
