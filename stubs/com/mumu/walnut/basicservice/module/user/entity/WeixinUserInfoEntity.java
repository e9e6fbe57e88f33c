/** Stand-in for the in-house framework's WeChat user: one row of t_weixin_user_info per (weixinId, openid). */
package com.mumu.walnut.basicservice.module.user.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_weixin_user_info")
public class WeixinUserInfoEntity extends UserBaseInfoEntity {
    private String openid;      //用户openid
    private String unionid;     //用户unionid
    private String weixinId;    //授权公众号appid
    private String country;     //国家
    private String headimgurl;  //头像
    private String privilege;   //特权信息（JSON）
    private Integer sex;        //性别
    private Long subscribeTime; //关注时间
    private Long createTime;    //创建时间

    @Column(name = "openid", length = 64)
    public String getOpenid() {
        return openid;
    }
    public void setOpenid(String openid) {
        this.openid = openid;
    }
    @Column(name = "unionid", length = 64)
    public String getUnionid() {
        return unionid;
    }
    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
    @Column(name = "weixin_id", length = 64)
    public String getWeixinId() {
        return weixinId;
    }
    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }
    @Column(name = "country", length = 64)
    public String getCountry() {
        return country;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    @Column(name = "headimgurl", length = 255)
    public String getHeadimgurl() {
        return headimgurl;
    }
    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
    @Column(name = "privilege")
    public String getPrivilege() {
        return privilege;
    }
    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }
    @Column(name = "sex")
    public Integer getSex() {
        return sex;
    }
    public void setSex(Integer sex) {
        this.sex = sex;
    }
    @Column(name = "subscribe_time")
    public Long getSubscribeTime() {
        return subscribeTime;
    }
    public void setSubscribeTime(Long subscribeTime) {
        this.subscribeTime = subscribeTime;
    }
    @Column(name = "create_time")
    public Long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
