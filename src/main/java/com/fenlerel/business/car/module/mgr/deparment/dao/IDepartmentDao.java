package com.fenlerel.business.car.module.mgr.deparment.dao;

import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

/***
 * 部门DAO
 */
@Dao(entityClass = DepartmentEntity.class)
public interface IDepartmentDao extends IDao<DepartmentEntity> {
}
