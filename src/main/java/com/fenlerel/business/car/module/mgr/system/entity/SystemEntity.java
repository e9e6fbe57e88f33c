/*
 * Maps one row of the t_system table, which holds booking lead times, two fluctuation ratios and
 * creation metadata. The column mappings sit on the getters, so the ORM reads and writes through
 * the accessors rather than the fields. Both ratios are stored as whole numbers scaled by 100, and
 * SystemView converts them to and from decimals, so a stored 150 appears as 1.5 in the view.
 */
package com.fenlerel.business.car.module.mgr.system.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_system")
public class SystemEntity extends AutoIdEntity {
    private Integer normalAppoint;      //普通用车，提前预约时间
    private Integer bespokeAppoint;     //大客户预约，提前预定时间单位：天
    
    /**
     * Held as hundredths: SystemView.copy2Update writes 0.29 as 29, and copy2View reads 29 back as
     * 0.29.
     */
    private Integer timeRatio;      //时间波动系数
    /**
     * Uses the same hundredths scale as timeRatio.
     */
    private Integer mileageRatio;   //里程波动系数
    
    private Long createUser;    //创建者
    private String createUsername;  //创建者名称
    private Long createTime;    //创建时间
    private Integer nstatus;    //数据状态
    
    
    @Column(name = "normal_appoint",length=20)
    public Integer getNormalAppoint() {
        return normalAppoint;
    }
    public void setNormalAppoint(Integer normalAppoint) {
        this.normalAppoint = normalAppoint;
    }
    @Column(name = "bespoke_appoint",length=20)
    public Integer getBespokeAppoint() {
        return bespokeAppoint;
    }
    public void setBespokeAppoint(Integer bespokeAppoint) {
        this.bespokeAppoint = bespokeAppoint;
    }
    @Column(name = "time_ratio",length=3)
    public Integer getTimeRatio() {
        return timeRatio;
    }
    public void setTimeRatio(Integer timeRatio) {
        this.timeRatio = timeRatio;
    }
    @Column(name = "mileage_ratio",length=3)
    public Integer getMileageRatio() {
        return mileageRatio;
    }
    public void setMileageRatio(Integer mileageRatio) {
        this.mileageRatio = mileageRatio;
    }
    @Column(name = "create_user",length=20)
    public Long getCreateUser() {
        return createUser;
    }
    public void setCreateUser(Long createUser) {
        this.createUser = createUser;
    }
    @Column(name = "create_username",length=20)
    public String getCreateUsername() {
        return createUsername;
    }
    public void setCreateUsername(String createUsername) {
        this.createUsername = createUsername;
    }
    @Column(name = "create_time",length=20)
    public Long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    /**
     * SystemView.copy2Update always sets this to 0.
     */
    @Column(name = "nstatus",length=20)
    public Integer getNstatus() {
        return nstatus;
    }
    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }


}
