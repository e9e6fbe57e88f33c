/*
 * Data-access interface for passenger rows, bound to Passenger4UserEntity and inheriting every
 * operation from the generic IDao.
 */
package com.fenlerel.business.car.module.mgr.passenger.dao;

import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

@Dao(entityClass = Passenger4UserEntity.class)
public interface IPassengerDao extends IDao<Passenger4UserEntity> {


	
}
