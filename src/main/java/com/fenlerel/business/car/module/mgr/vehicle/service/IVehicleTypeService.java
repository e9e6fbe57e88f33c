/*
 * Declares vehicle type lookups on top of the generic entity data service: filtered paged lists, a
 * matching count and the unpaged full list.
 */
package com.fenlerel.business.car.module.mgr.vehicle.service;

import com.fenlerel.business.car.module.mgr.vehicle.entity.VehicleTypeEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

/***
 * 车辆类型service
 */
public interface IVehicleTypeService extends IEntityDataService<VehicleTypeEntity> {

	List<VehicleTypeEntity> findList(VehicleTypeEntity param, Integer pageNum, Integer limit);

	long count(VehicleTypeEntity query);

	/**
	 * 所有的车辆类型
	 */
	List<VehicleTypeEntity> findAllTypes();

}
