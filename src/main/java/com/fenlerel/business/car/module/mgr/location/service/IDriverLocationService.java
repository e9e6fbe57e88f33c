/*
 * Contract for driver track points on top of the generic entity data service: a filtered, paged
 * list, its total count, and bulk removal of one driver's old points.
 */
package com.fenlerel.business.car.module.mgr.location.service;

import com.fenlerel.business.car.module.mgr.location.entity.DriverLocationEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

public interface IDriverLocationService extends IEntityDataService<DriverLocationEntity>{
	/*
	 * 按时间先后（id 升序）
	 */
	public List<DriverLocationEntity> findList(DriverLocationEntity param,Integer pageNum,Integer limit);
	/*
	 * 获取总数
	 */
	public long count(DriverLocationEntity query);
	/*
	 * 删除司机 maxTime 之前的定位
	 */
	public void deleteTracks(Long driverId,long maxTime);
}
