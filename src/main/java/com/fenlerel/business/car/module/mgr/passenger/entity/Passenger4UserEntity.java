/*
 * Maps one passenger row of t_passenger: the account they signed in as, profile and contact data,
 * department and region, the state of their review, and their current trip. Each column name comes
 * from the @Column on the getter, so a renamed property keeps its column only if that annotation
 * goes with it. The audit fields belong together: auditStatus gives the outcome, auditTime and
 * auditUserid give when and by whom, and reson holds the reason, which the audit endpoint demands
 * for a refusal.
 */
package com.fenlerel.business.car.module.mgr.passenger.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A passenger. userId and userType point to the WeChat or DingTalk user the passenger signed in
 * as; travelId is -1 when the passenger has no current trip.
 */
@Entity
@Table(name = "t_passenger")
public class Passenger4UserEntity extends AutoIdEntity {
    private Long userId;            //用户id
    private Integer userType;       //用户类型
    private String nickName;        //昵称
    private String headImg;         //头像
    private String name;            //姓名
    private String telephone;       //手机号
    private Long departmentId;      //部门id
    private String province;        //省
    private String city;            //市
    private String district;        //区
    private Integer auditStatus;    //审核状态：0新建，1通过，-1拒绝
    private Long auditTime;         //审核时间
    private Long auditUserid;       //审核人
    private String reson;           //审核原因
    private Long travelId;          //当前行程id
    private Integer nstatus;        //数据状态
    private Long createTime;        //创建时间
    private Long updateTime;        //更新时间
    
    
    @Column(name = "user_id",length=20)
    public Long getUserId() {
        return userId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    @Column(name = "user_type",length=20)
    public Integer getUserType() {
        return userType;
    }
    public void setUserType(Integer userType) {
        this.userType = userType;
    }
    /**
     * The declared lengths cap text at 128 characters for nickName, 255 for headImg and 64 for
     * name.
     */
    @Column(name = "nick_name",length=128)
    public String getNickName() {
        return nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    @Column(name = "head_img",length=255)
    public String getHeadImg() {
        return headImg;
    }
    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
    @Column(name = "name",length=64)
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * telephone is stored as text of up to 32 characters, so leading zeros and a plus sign are
     * kept.
     */
    @Column(name = "telephone",length=32)
    public String getTelephone() {
        return telephone;
    }
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
    @Column(name = "department_id",length=20)
    public Long getDepartmentId() {
        return departmentId;
    }
    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }
    /**
     * province, city and district are plain names of up to 64, 64 and 45 characters.
     */
    @Column(name = "province",length=64)
    public String getProvince() {
        return province;
    }
    public void setProvince(String province) {
        this.province = province;
    }
    @Column(name = "city",length=64)
    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }
    @Column(name = "district",length=45)
    public String getDistrict() {
        return district;
    }
    public void setDistrict(String district) {
        this.district = district;
    }
    /**
     * All fields are boxed types, so an entity used as a query can leave a field null, as the
     * copy2Query methods of the view classes do.
     */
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
    /**
     * A passenger with no trip holds -1 rather than null, so a check for a current trip has to
     * treat -1 as none.
     */
    @Column(name = "travel_id",length=20)
    public Long getTravelId() {
        return travelId;
    }
    public void setTravelId(Long travelId) {
        this.travelId = travelId;
    }
    /**
     * nstatus is the row's data status, separate from auditStatus; its codes are not defined in
     * this class.
     */
    @Column(name = "nstatus",length=20)
    public Integer getNstatus() {
        return nstatus;
    }
    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }
    /**
     * createTime and updateTime are Long values whose unit is not set in this class.
     */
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
