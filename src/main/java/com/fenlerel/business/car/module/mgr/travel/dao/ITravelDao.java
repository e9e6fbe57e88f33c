/*
 * Declares annotation-driven queries over travel rows: each @Sql condition is appended to a
 * TravelEntity query, and its :name placeholders are bound from the matching @SqlParam arguments.
 */
package com.fenlerel.business.car.module.mgr.travel.dao;

import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;
import com.my.dal.db.annotation.Sql;
import com.my.dal.db.annotation.SqlParam;
import com.my.dal.db.annotation.SqlType;

import java.util.List;

/**
 * travelDao接口定义
 */
@Dao(entityClass = TravelEntity.class)
public interface ITravelDao extends IDao<TravelEntity> {

	/**
	 * Both time bounds are strict, so a travel starting or ending exactly at time is left out;
	 * statuses 3 and -1 never match.
	 */
	@Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = " where driver_id=:driver and nstatus!=3 and nstatus!=-1 and start_time<:time and end_time>:time")
	public List<TravelEntity> getDoingTravelByDriver(@SqlParam("driver") long driver, @SqlParam("time") long time);

	/**
	 * book_time must lie strictly between the two bounds, and pageNo fills LIMIT's offset slot, so
	 * page 2 of size 10 needs pageNo 10.
	 */
	@Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = " where driver_id=:driver and nstatus=:nstatus and book_time<:maxBookTime and book_time>:minBookTime order by book_time limit :pageNo, :pageSize ")
	public List<TravelEntity> getBookTravelByDriver(@SqlParam("driver") long driver, @SqlParam("nstatus") int nstatus,
			@SqlParam("minBookTime") long minBookTime, @SqlParam("maxBookTime") long maxBookTime, @SqlParam("pageNo") int pageNo, @SqlParam("pageSize") int pageSize);


	/**
	 * Matches nstatus 0 to 3, and unlike getDoingTravelByDriver it includes a travel starting
	 * exactly at time.
	 */
	@Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = " where vehicle_type=:type and nstatus>=0 and nstatus<4 and start_time<=:time")
	public List<TravelEntity> getUnfinishedTravelByType(@SqlParam("type") long type, @SqlParam("time") long time);

	@Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = " where car_id=:car and nstatus>0 and nstatus<4")
	public List<TravelEntity> getUsingTravelByCar(@SqlParam("car") long car);

	/**
	 * The caller supplies the whole SQL text, because the annotation adds no condition.
	 */
	@Sql(type = SqlType.QUERY4SQL_ENTITY, columns = "", condition = "")
	public List<TravelEntity> getTravelList(String sql);

	@Sql(type = SqlType.QUERY4SQL_COUNT, condition = "")
	public int getCount(String sql);


}
