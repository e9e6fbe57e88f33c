/** Stand-in for the in-house framework's WeChat account service: reads t_weixin_account through the DAO. */
package com.mumu.walnut.basicservice.module.wechat.service.impl;

import com.google.inject.Inject;
import com.mumu.walnut.basicservice.module.wechat.dao.IWeixinAccountDao;
import com.mumu.walnut.basicservice.module.wechat.entity.WeixinAccountEntity;
import com.mumu.walnut.basicservice.module.wechat.service.IWeixinAccountService;

import java.util.List;

public class WeixinAccountServiceImpl implements IWeixinAccountService {

    @Inject
    private IWeixinAccountDao _dao;

    @Override
    public WeixinAccountEntity getAccountByAppid(String appid) {
        WeixinAccountEntity param = new WeixinAccountEntity();
        param.setWeixinId(appid);
        List<WeixinAccountEntity> list = _dao.find(param, 0, 1);
        return list.isEmpty() ? null : list.get(0);
    }
}
