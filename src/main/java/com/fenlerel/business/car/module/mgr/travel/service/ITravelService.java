/*
 * Declares travel lookups beyond the generic entity data service. The findList overloads narrow a
 * template-entity query, either by a booking flag or by extra SQL condition text. The count
 * methods report bookings per driver and how many cars are busy, either for a vehicle type at a
 * given time or for one car.
 */
package com.fenlerel.business.car.module.mgr.travel.service;

import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

/***
 * 行程service
 */
public interface ITravelService extends IEntityDataService<TravelEntity> {

	public List<TravelEntity> findList(TravelEntity param, String order, Integer pageNum, Integer limit);
	/*
	 * bookType: 2 预约的行程, 1/0 同2（没有存储区分的字段）, null 全部
	 */
	public List<TravelEntity> findList(TravelEntity param, Integer bookType, String order, Integer pageNum, Integer limit);
	/*
	 * whereSql 为附加的查询条件
	 */
	public List<TravelEntity> findList(TravelEntity param, String whereSql, String order, Integer pageNum, Integer limit);
	/*
	 * 获取总数
	 */
	public long count(TravelEntity query);
	/*
	 * 司机的预约行程, pageNo 为页码
	 */
	public List<TravelEntity> getBookTravelByDriver(Long driverId, int nstatus, long minBookTime, long maxBookTime, int pageNo, int pageSize);
	/*
	 * 某车型在用车时间正在使用的车辆数
	 */
	public int getUsedCarCount(Long vehicleTypeId, Long useCarTime) throws Exception;
	/*
	 * 车辆正在进行中的行程数
	 */
	public long getUserCarCount(Long carId);
}
