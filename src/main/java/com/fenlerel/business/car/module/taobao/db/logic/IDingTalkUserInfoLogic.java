/*
 * Service contract for DingTalk users: lookup by corporation and user id, and issuing opaque
 * tokens that map back to a stored user.
 */
package com.fenlerel.business.car.module.taobao.db.logic;

import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

public interface IDingTalkUserInfoLogic extends IEntityDataService<DingTalkUserInfoEntity> {
    /**
     * Returns the user whose corpId and openid match the two arguments.
     */
    DingTalkUserInfoEntity getUser(String corpId, String userId);

    /**
     * 生成token
     * @param userId
     */
    String generateToken(Long userId);

    /**
     * 根据 token 获取用户信息
     * @param token
     */
    DingTalkUserInfoEntity getUserByToken(String token);
}
