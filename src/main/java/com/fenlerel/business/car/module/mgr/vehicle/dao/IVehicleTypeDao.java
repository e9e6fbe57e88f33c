package com.fenlerel.business.car.module.mgr.vehicle.dao;

import com.fenlerel.business.car.module.mgr.vehicle.entity.VehicleTypeEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

/**
 * Dao - 车辆类型
 */
@Dao(entityClass = VehicleTypeEntity.class)
public interface IVehicleTypeDao extends IDao<VehicleTypeEntity> {
}
