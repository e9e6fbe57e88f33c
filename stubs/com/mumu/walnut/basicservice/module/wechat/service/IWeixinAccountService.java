/** Stand-in for the in-house framework's WeChat account service. */
package com.mumu.walnut.basicservice.module.wechat.service;

import com.mumu.walnut.basicservice.module.wechat.entity.WeixinAccountEntity;

public interface IWeixinAccountService {

    /** weixin_id = appid 的账号，不存在返回 null */
    WeixinAccountEntity getAccountByAppid(String appid);
}
