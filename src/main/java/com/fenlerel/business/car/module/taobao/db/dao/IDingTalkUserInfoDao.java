/*
 * Data-access interface for DingTalk user records, bound to DingTalkUserInfoEntity through the
 * @Dao annotation.
 */
package com.fenlerel.business.car.module.taobao.db.dao;

import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

@Dao(entityClass = DingTalkUserInfoEntity.class)
public interface IDingTalkUserInfoDao extends IDao<DingTalkUserInfoEntity> {
}
