/** Stand-in for the in-house framework's base of sign-in users (mapped superclass, no table of its own). */
package com.mumu.walnut.basicservice.module.user.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;

public abstract class UserBaseInfoEntity extends AutoIdEntity {
    private String nickName;    //昵称
    private String province;    //省份
    private String city;        //城市

    @Column(name = "nick_name", length = 128)
    public String getNickName() {
        return nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    @Column(name = "province", length = 64)
    public String getProvince() {
        return province;
    }
    public void setProvince(String province) {
        this.province = province;
    }
    @Column(name = "city", length = 64)
    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }
}
