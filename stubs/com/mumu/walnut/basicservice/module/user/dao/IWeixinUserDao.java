/** Stand-in for the in-house framework's WeChat user DAO (proxy built by DalShardModule.bindDao). */
package com.mumu.walnut.basicservice.module.user.dao;

import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

@Dao(entityClass = WeixinUserInfoEntity.class)
public interface IWeixinUserDao extends IDao<WeixinUserInfoEntity> {
}
