/** Stand-in for the in-house framework's WeChat account DAO (proxy built by DalShardModule.bindDao). */
package com.mumu.walnut.basicservice.module.wechat.dao;

import com.mumu.walnut.basicservice.module.wechat.entity.WeixinAccountEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

@Dao(entityClass = WeixinAccountEntity.class)
public interface IWeixinAccountDao extends IDao<WeixinAccountEntity> {
}
