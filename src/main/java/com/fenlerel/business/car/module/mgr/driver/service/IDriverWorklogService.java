/*
 * Defines the service for driver work log entries: paged queries and counts, plus a lookup of one
 * driver's log for one record date.
 */
package com.fenlerel.business.car.module.mgr.driver.service;

import com.fenlerel.business.car.module.mgr.driver.entity.DriverWorklogEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

public interface IDriverWorklogService extends IEntityDataService<DriverWorklogEntity>{
	public List<DriverWorklogEntity> findList(DriverWorklogEntity param,Integer pageNum,Integer limit);
	/*
	 * 获取总数
	 */
	public long count(DriverWorklogEntity query);
	
	/**
	 * Looks up a single log through a cache index built from the driver id and the date string.
	 */
	public DriverWorklogEntity getDriverLog(Long driverId,String recordDate);
}
