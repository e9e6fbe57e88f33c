/*
 * DAO interface for CarEntity rows; all its methods come from IDao.
 */
package com.fenlerel.business.car.module.mgr.car.dao;

import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

@Dao(entityClass = CarEntity.class)
public interface ICarDao extends IDao<CarEntity>{
	
}
