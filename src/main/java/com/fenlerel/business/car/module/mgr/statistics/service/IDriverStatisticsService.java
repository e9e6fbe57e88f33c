/*
 * Contract for driver statistics: paged listing and counting of DriverStatisticsEntity records,
 * plus statistics, which folds one TravelEntity trip into its driver's hourly bucket and returns
 * that bucket.
 */
package com.fenlerel.business.car.module.mgr.statistics.service;

import com.fenlerel.business.car.module.mgr.statistics.entity.DriverStatisticsEntity;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

public interface IDriverStatisticsService extends IEntityDataService<DriverStatisticsEntity> {
	
	public List<DriverStatisticsEntity> findList(DriverStatisticsEntity param, Integer pageNum, Integer limit);
	
	public long count(DriverStatisticsEntity query);

	DriverStatisticsEntity statistics(TravelEntity travel);

}
