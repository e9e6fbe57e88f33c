/*
 * Declares data access for driver work-log records using only the generic IDao methods.
 */
package com.fenlerel.business.car.module.mgr.driver.dao;

import com.fenlerel.business.car.module.mgr.driver.entity.DriverWorklogEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

@Dao(entityClass = DriverWorklogEntity.class)
public interface IDriverWorklogDao extends IDao<DriverWorklogEntity>{
	
}
