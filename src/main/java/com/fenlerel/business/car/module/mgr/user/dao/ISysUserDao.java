/*
 * Data access for SysUserEntity rows; @Dao binds the entity class and every operation comes from
 * IDao.
 */
package com.fenlerel.business.car.module.mgr.user.dao;

import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

@Dao(entityClass = SysUserEntity.class)
public interface ISysUserDao extends IDao<SysUserEntity> {

}
