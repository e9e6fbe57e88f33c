/*
 * Service contract for app version records per platform: the newest version, one exact version,
 * and a count, added to the generic entity data service.
 */
package com.fenlerel.business.car.module.mgr.appver.service;

import com.fenlerel.business.car.module.mgr.appver.entity.CarAppVersionEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

public interface ICarAppVersionService extends IEntityDataService<CarAppVersionEntity>{

	/**获取最新版本
	 */
	CarAppVersionEntity getLastVersion(Integer platform);
	
	/**获取当前的版本
	 */
	CarAppVersionEntity getAppVersion(Integer platform,Long appversion);

	long count(CarAppVersionEntity query);
}
