/*
 * Declares the car data service: paged and filtered listing, a matching count, and the list of
 * cars tied to one driver id.
 */
package com.fenlerel.business.car.module.car.service;

import com.fenlerel.business.car.module.car.entity.CarEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

/**
 * 业务逻辑接口
 *车辆
 */
public interface ICarService extends IEntityDataService<CarEntity> {


    public List<CarEntity> findList(CarEntity param, Integer pageNum, Integer limit);

    public long count(CarEntity param);

    public List<CarEntity> findList(Long driverId);
}
