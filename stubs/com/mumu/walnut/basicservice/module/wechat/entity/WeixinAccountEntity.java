/** Stand-in for the in-house framework's WeChat account: appid and secret, one row of t_weixin_account. */
package com.mumu.walnut.basicservice.module.wechat.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_weixin_account")
public class WeixinAccountEntity extends AutoIdEntity {
    private String weixinId;    //appid
    private String secret;      //appsecret

    @Column(name = "weixin_id", length = 64)
    public String getWeixinId() {
        return weixinId;
    }
    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }
    @Column(name = "secret", length = 128)
    public String getSecret() {
        return secret;
    }
    public void setSecret(String secret) {
        this.secret = secret;
    }
}
