/*
 * Maps one row of t_driver. Profile and identity data, login password, rating totals, audit
 * results and live state (position, current car and trip) all share this one row. DriverUserBean
 * holds an instance of it next to the driver's socket connection.
 */
package com.fenlerel.business.car.module.mgr.driver.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A driver. lat and lng are degrees scaled by GeoUtilEx.SCALE. score is the sum of all ratings
 * in hundredths over scoreCount ratings. carId and travelId are -1 when there is none.
 */
@Entity
@Table(name = "t_driver")
public class UserCarDriverEntity extends AutoIdEntity {
    private String name;            //司机姓名
    /**
     * identity is a String of up to 64 characters, so leading zeros and letters in an ID number
     * are kept.
     */
    private String identity;        //身份证号
    private String identityPositive; //身份证正面
    private String identityNegative; //身份证反面
    private Integer sex;            //性别
    private String telephone;       //手机号
    /**
     * The field comment marks this as an MD5 value, so a login check compares hashed input with
     * it.
     */
    private String password;        //密码（MD5）
    /**
     * If two ratings of 4.5 and 5 were recorded, score would be 450 + 500 = 950 and scoreCount 2,
     * an average of 950 / 2 / 100 = 4.75.
     */
    private Long score;             //评分总和（乘以100）
    /**
     * With scoreCount 0 there is no average: dividing score by it throws ArithmeticException.
     */
    private Integer scoreCount;     //评分次数
    /**
     * -1 rather than null marks no car, so a check for a driver without a car must test for -1.
     */
    private Long carId;             //车辆id
    /**
     * Same scaling as the address entity: 22.54 degrees is 22540000, ready for
     * GeoUtilEx.computeDistance.
     */
    private Long lat;               //纬度
    private Long lng;               //经度
    /**
     * integral is a Long counter separate from score; nothing here ties the two.
     */
    private Long integral;          //积分
    /**
     * travelId here and in DriverLocationEntity both use -1 for no trip, so a location row can
     * copy it directly.
     */
    private Long travelId;          //当前行程id
    private Integer auditStatus;    //审核状态：1通过，-1拒绝
    /**
     * auditTime, auditUserid and reson are nullable and set separately from auditStatus; the
     * entity does not keep them consistent.
     */
    private Long auditTime;         //审核时间
    private Long auditUserid;       //审核人
    private String reson;           //审核原因
    private Integer nstatus;        //数据状态
    private Long createTime;        //创建时间
    private Long updateTime;        //更新时间
    
    
    /**
     * Mappings are on getters; annotate the getter of any new property.
     */
    @Column(name = "name",length=64)
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    @Column(name = "identity",length=64)
    public String getIdentity() {
        return identity;
    }
    public void setIdentity(String identity) {
        this.identity = identity;
    }
    @Column(name = "identity_positive",length=255)
    public String getIdentityPositive() {
        return identityPositive;
    }
    public void setIdentityPositive(String identityPositive) {
        this.identityPositive = identityPositive;
    }
    @Column(name = "identity_negative",length=255)
    public String getIdentityNegative() {
        return identityNegative;
    }
    public void setIdentityNegative(String identityNegative) {
        this.identityNegative = identityNegative;
    }
    @Column(name = "sex",length=20)
    public Integer getSex() {
        return sex;
    }
    public void setSex(Integer sex) {
        this.sex = sex;
    }
    @Column(name = "telephone",length=32)
    public String getTelephone() {
        return telephone;
    }
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
    @Column(name = "password",length=64)
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    /**
     * JPA ignores length on numeric columns.
     */
    @Column(name = "score",length=20)
    public Long getScore() {
        return score;
    }
    public void setScore(Long score) {
        this.score = score;
    }
    @Column(name = "score_count",length=20)
    public Integer getScoreCount() {
        return scoreCount;
    }
    public void setScoreCount(Integer scoreCount) {
        this.scoreCount = scoreCount;
    }
    @Column(name = "car_id",length=20)
    public Long getCarId() {
        return carId;
    }
    public void setCarId(Long carId) {
        this.carId = carId;
    }
    @Column(name = "lat",length=20)
    public Long getLat() {
        return lat;
    }
    public void setLat(Long lat) {
        this.lat = lat;
    }
    @Column(name = "lng",length=20)
    public Long getLng() {
        return lng;
    }
    public void setLng(Long lng) {
        this.lng = lng;
    }
    @Column(name = "integral",length=20)
    public Long getIntegral() {
        return integral;
    }
    public void setIntegral(Long integral) {
        this.integral = integral;
    }
    @Column(name = "travel_id",length=20)
    public Long getTravelId() {
        return travelId;
    }
    public void setTravelId(Long travelId) {
        this.travelId = travelId;
    }
    @Column(name = "audit_status",length=20)
    public Integer getAuditStatus() {
        return auditStatus;
    }
    public void setAuditStatus(Integer auditStatus) {
        this.auditStatus = auditStatus;
    }
    @Column(name = "audit_time",length=20)
    public Long getAuditTime() {
        return auditTime;
    }
    public void setAuditTime(Long auditTime) {
        this.auditTime = auditTime;
    }
    @Column(name = "audit_userid",length=20)
    public Long getAuditUserid() {
        return auditUserid;
    }
    public void setAuditUserid(Long auditUserid) {
        this.auditUserid = auditUserid;
    }
    @Column(name = "reson",length=255)
    public String getReson() {
        return reson;
    }
    public void setReson(String reson) {
        this.reson = reson;
    }
    @Column(name = "nstatus",length=20)
    public Integer getNstatus() {
        return nstatus;
    }
    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }
    @Column(name = "create_time",length=20)
    public Long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    @Column(name = "update_time",length=20)
    public Long getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }


}
