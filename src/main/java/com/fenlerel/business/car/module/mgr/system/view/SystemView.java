/*
 * Carries system settings between the API and SystemEntity, presenting the stored hundredths
 * ratios as decimals. copy2View turns a stored entity into a view, copy2Query builds a filter
 * entity for listing, and copy2Update builds the entity that an update writes. copy2Update leaves
 * the id and creator fields for the caller to set, as SystemInfoLogic.update does.
 */
package com.fenlerel.business.car.module.mgr.system.view;

import com.fenlerel.business.car.module.mgr.system.entity.SystemEntity;

import java.io.Serializable;
import java.math.BigDecimal;

public class SystemView implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer normalAppoint;      //普通用车，提前预约时间
    private Integer bespokeAppoint;     //大客户预约，提前预定时间单位：天

    /**
     * This is the decimal form of the entity's hundredths value, so a stored 150 appears here as
     * 1.5.
     */
    private Double timeRatio;      //时间波动系数
    private Double mileageRatio;   //里程波动系数

    private Long createUser;    //创建者
    private String createUsername;  //创建者名称
    private Long createTime;    //创建时间
    private Integer nstatus;    //数据状态


    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Integer getNormalAppoint() {
        return normalAppoint;
    }
    public void setNormalAppoint(Integer normalAppoint) {
        this.normalAppoint = normalAppoint;
    }
    public Integer getBespokeAppoint() {
        return bespokeAppoint;
    }
    public void setBespokeAppoint(Integer bespokeAppoint) {
        this.bespokeAppoint = bespokeAppoint;
    }
    public Long getCreateUser() {
        return createUser;
    }
    public void setCreateUser(Long createUser) {
        this.createUser = createUser;
    }
    public String getCreateUsername() {
        return createUsername;
    }
    public void setCreateUsername(String createUsername) {
        this.createUsername = createUsername;
    }
    public Long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    public Double getTimeRatio() {
        return timeRatio;
    }
    public void setTimeRatio(Double timeRatio) {
        this.timeRatio = timeRatio;
    }
    public Double getMileageRatio() {
        return mileageRatio;
    }
    public void setMileageRatio(Double mileageRatio) {
        this.mileageRatio = mileageRatio;
    }
    public Integer getNstatus() {
        return nstatus;
    }
    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    /**
     * entity must not be null.
     */
    public static final SystemView copy2View(SystemEntity entity) {
        SystemView view = new SystemView();
        view.setId(entity.getId());
        view.setNormalAppoint(entity.getNormalAppoint());
        view.setBespokeAppoint(entity.getBespokeAppoint());

        // A null ratio shows as 0.0 rather than null, so the view cannot tell an unset ratio from
        // zero. A stored 12 becomes 0.12.
        view.setMileageRatio(entity.getMileageRatio() == null ? 0 : entity.getMileageRatio()/100.0);
        view.setTimeRatio(entity.getTimeRatio()== null ? 0 : entity.getTimeRatio()/100.0);
        view.setCreateUser(entity.getCreateUser());
        view.setCreateUsername(entity.getCreateUsername());
        view.setCreateTime(entity.getCreateTime());

        view.setNstatus(entity.getNstatus());

        return view;
    }

    /**
     * Only normalAppoint, bespokeAppoint and createUser are copied, so id, the ratios, status and
     * time never narrow a listing.
     */
    public SystemEntity copy2Query() {
        SystemEntity entity = new SystemEntity();
        entity.setNormalAppoint(this.normalAppoint);
        entity.setBespokeAppoint(this.bespokeAppoint);

        entity.setCreateUser(this.createUser);

        return entity;
    }

    /**
     * id, createUser and createUsername stay null here; SystemInfoLogic.update fills them in
     * before writing.
     */
    public SystemEntity copy2Update() {
        SystemEntity entity = new SystemEntity();
        entity.setNormalAppoint(this.normalAppoint);
        entity.setBespokeAppoint(this.bespokeAppoint);
        // Digits past the second decimal are dropped, not rounded: 0.129 becomes 12.9 and is
        // stored as 12. The shift is decimal, so 0.29 is stored as 29.
        entity.setMileageRatio(this.mileageRatio==null? null:BigDecimal.valueOf(this.mileageRatio).movePointRight(2).intValue());
        // This applies the same two-digit truncating shift as mileageRatio above, and a null ratio
        // stays null.
        entity.setTimeRatio(this.timeRatio == null? null :BigDecimal.valueOf(this.timeRatio).movePointRight(2).intValue());

        // Every update resets status to 0 and createTime to now, whatever the view carried.
        entity.setNstatus(0);
        entity.setCreateTime(System.currentTimeMillis());

        return entity;
    }
}
