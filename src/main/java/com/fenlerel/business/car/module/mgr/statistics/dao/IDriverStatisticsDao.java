/*
 * Declares the data-access interface for driver statistics rows, taking every operation from IDao
 * typed to DriverStatisticsEntity.
 */
package com.fenlerel.business.car.module.mgr.statistics.dao;

import com.fenlerel.business.car.module.mgr.statistics.entity.DriverStatisticsEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

@Dao(entityClass = DriverStatisticsEntity.class)
public interface IDriverStatisticsDao extends IDao<DriverStatisticsEntity> {
}
