/*
 * Declares data access for driver records on top of the generic IDao base, and adds one count
 * query that takes a raw SQL string.
 */
package com.fenlerel.business.car.module.mgr.driver.dao;

import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;
import com.my.dal.db.annotation.Sql;
import com.my.dal.db.annotation.SqlType;

@Dao(entityClass = UserCarDriverEntity.class)
public interface IDriverDao extends IDao<UserCarDriverEntity>{

	@Sql(type=SqlType.QUERY4SQL_COUNT,condition="")
	public int getSqlCount(String sql);
	
}
