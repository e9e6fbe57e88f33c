/*
 * Adds a paged, filtered lookup and a matching count for passenger addresses to the generic entity
 * data service.
 */
package com.fenlerel.business.car.module.mgr.address.service;

import com.fenlerel.business.car.module.mgr.address.entity.PassengerAddressEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

/**
 * @ClassName IPassengerAddressService
 *
 * 顾客收货地址相关表service接口
 */
public interface IPassengerAddressService extends IEntityDataService<PassengerAddressEntity> {

	/**
	 * pageNum is the 0-based index the logic layer passes.
	 */
	public List<PassengerAddressEntity> findList(PassengerAddressEntity param, Integer pageNum,Integer limit);

	public long count(PassengerAddressEntity query);
}
