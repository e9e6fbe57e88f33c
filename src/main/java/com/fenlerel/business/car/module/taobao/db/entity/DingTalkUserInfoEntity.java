/*
 * JPA entity for the table t_dingtalk_user_info. It adds a DingTalk user's corp id, userid, name,
 * phone and avatar to the fields inherited from UserBaseInfoEntity. The column mappings sit on the
 * getters, and each setter only stores its value.
 */
package com.fenlerel.business.car.module.taobao.db.entity;

import com.mumu.walnut.basicservice.module.user.entity.UserBaseInfoEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A DingTalk user who signed in through a corp app. openid holds the DingTalk userid.
 */
@Entity
@Table(name = "t_dingtalk_user_info")
public class DingTalkUserInfoEntity extends UserBaseInfoEntity {
    private String corpId;          //企业id
    private String openid;          //钉钉userid
    private String name;            //姓名
    private String telephone;       //手机号
    private String avatar;          //头像
    
    
    /**
     * These lengths cap what the table holds: 64 characters each for the corp id, userid and name,
     * 32 for the phone and 255 for the avatar.
     */
    @Column(name = "corp_id",length=64)
    public String getCorpId() {
        return corpId;
    }
    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }
    /**
     * The DingTalk test joins this table on id to t_passenger.user_id and reads this column to
     * learn which user a notice goes to.
     */
    @Column(name = "openid",length=64)
    public String getOpenid() {
        return openid;
    }
    public void setOpenid(String openid) {
        this.openid = openid;
    }
    @Column(name = "name",length=64)
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    @Column(name = "telephone",length=32)
    public String getTelephone() {
        return telephone;
    }
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
    @Column(name = "avatar",length=255)
    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


}
