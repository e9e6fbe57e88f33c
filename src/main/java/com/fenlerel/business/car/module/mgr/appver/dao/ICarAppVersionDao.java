/*
 * DAO interface for CarAppVersionEntity rows; its query and count methods come entirely from IDao.
 */
package com.fenlerel.business.car.module.mgr.appver.dao;

import com.fenlerel.business.car.module.mgr.appver.entity.CarAppVersionEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

@Dao(entityClass = CarAppVersionEntity.class)
public interface ICarAppVersionDao extends IDao<CarAppVersionEntity>{
	
}
