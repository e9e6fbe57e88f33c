/*
 * Declares a query that returns a driver's stored locations recorded before a given time, one page
 * at a time.
 */
package com.fenlerel.business.car.module.mgr.location.dao;

import com.fenlerel.business.car.module.mgr.location.entity.DriverLocationEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;
import com.my.dal.db.annotation.Sql;
import com.my.dal.db.annotation.SqlParam;
import com.my.dal.db.annotation.SqlType;

import java.util.List;

/**
 * 司机定位Dao
 */
@Dao(entityClass = DriverLocationEntity.class)
public interface IDriverLocationDao extends IDao<DriverLocationEntity> {

	/**
	 * LIMIT takes an offset and then a count, so pageNo is a row offset: pageNo 20 with pageSize
	 * 10 returns rows 21 to 30 in ascending id.
	 */
	@Sql(type = SqlType.QUERY_ENTITY, columns = "", condition = " where driver_id=:driver and create_time<:time order by id limit :pageNo, :pageSize ")
	public List<DriverLocationEntity> getTracksBefore(@SqlParam("driver") long driver, @SqlParam("time") long time,
			@SqlParam("pageNo") int pageNo, @SqlParam("pageSize") int pageSize);

}
