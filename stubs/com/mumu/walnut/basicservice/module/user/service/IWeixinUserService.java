/** Stand-in for the in-house framework's WeChat user service. */
package com.mumu.walnut.basicservice.module.user.service;

import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

public interface IWeixinUserService extends IEntityDataService<WeixinUserInfoEntity> {

    /** token 未知或为空返回 null */
    WeixinUserInfoEntity getUserByToken(String token);

    /** 按公众号appid和openid查找，不存在返回 null */
    WeixinUserInfoEntity getUser(String weixinId, String openId);

    /** 生成登录token（可直接放进URL） */
    String generateToken(Long userId);
}
