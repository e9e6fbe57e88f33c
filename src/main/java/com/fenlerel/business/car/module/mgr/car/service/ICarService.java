/*
 * Declares car lookups beyond the generic entity service: filtered paging, counting with the same
 * filter, and fetching a single car by plate number.
 */
package com.fenlerel.business.car.module.mgr.car.service;

import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

/**
 * 汽车车辆表 Service层接口
 */
public interface ICarService extends IEntityDataService<CarEntity> {

    List<CarEntity> findList(CarEntity query, Integer pageNum, Integer pageSize);

    long count(CarEntity query);

    CarEntity getCarByNum(String plateNumber);
}
