/*
 * Carries a vehicle type between requests, responses and the stored entity. copy2View builds a
 * response from an entity. copy2Query, copy2Save and copy2Update each build a fresh entity from
 * the request fields for filtering, inserting or updating, and set timestamps and status
 * themselves.
 */
package com.fenlerel.business.car.module.mgr.vehicle.view;

import com.fenlerel.business.car.module.mgr.vehicle.entity.VehicleTypeEntity;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

/**
 * 车辆类型 vo
 */
public class VehicleTypeView implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;                //类型名称
    /**
     * Not filled by copy2View; it stays null unless set separately.
     */
    private Integer workingCarCount;    //空闲车辆数量
    private Integer nstatus;            //状态
    private Long createTime;            //创建时间
    private Long updateTime;            //更新时间

    /**
     * Expects a non-null entity, since its getters are called directly.
     */
    public static final VehicleTypeView copy2View(VehicleTypeEntity entity) {
        VehicleTypeView view = new VehicleTypeView();
        view.setId(entity.getId());
        view.setName(entity.getName());
        view.setNstatus(entity.getNstatus());
        view.setCreateTime(entity.getCreateTime());
        view.setUpdateTime(entity.getUpdateTime());
        return view;
    }

    /**
     * The name is a filter only when non-empty; nstatus is copied as it is.
     */
    public VehicleTypeEntity copy2Query() {
        VehicleTypeEntity entity = new VehicleTypeEntity();
        if (StringUtils.isNotEmpty(name)) {
            entity.setName(name);
        }
        // A null nstatus is copied as null, and 0 is copied as a real filter value.
        entity.setNstatus(nstatus);
        return entity;
    }

    /**
     * A new type always starts with status 0 and createTime now.
     */
    public VehicleTypeEntity copy2Save() {
        VehicleTypeEntity entity = new VehicleTypeEntity();
        entity.setName(name);
        // Any nstatus sent with the request is ignored, and id and updateTime stay null.
        entity.setNstatus(0);
        entity.setCreateTime(System.currentTimeMillis());
        return entity;
    }

    /**
     * No id is set; the caller sets it. updateTime is always now.
     */
    public VehicleTypeEntity copy2Update() {
        VehicleTypeEntity entity = new VehicleTypeEntity();
        // Only name and updateTime are set, so status and createTime stay null on the update
        // entity.
        entity.setName(name);
        entity.setUpdateTime(System.currentTimeMillis());
        return entity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * min 0 lets an empty name pass validation; copy2Query then treats it as no name filter, while
     * copy2Save stores it as given.
     */
    @NotNull(message = "类型名称不能为空")
    @Length(min = 0, max = 64, message = "类型名称长度必须介于 0 和 64 之间")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getWorkingCarCount() {
        return workingCarCount;
    }

    public void setWorkingCarCount(Integer workingCarCount) {
        this.workingCarCount = workingCarCount;
    }

    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
