/*
 * Moves department data between requests and DepartmentEntity: the constructor and copy2View read
 * an entity, while copy2Query, copy2Save and copy2Update each build a fresh entity for their own
 * use. The name constraints on the getter take effect only when a validator such as
 * BeanValidators.validateWithException is run on the view.
 */
package com.fenlerel.business.car.module.mgr.deparment.view;

import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

/**
 * 部门 vo
 */
public class DepartmentView implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;        //部门名称
    private Integer nstatus;    //状态
    private Long createTime;    //创建时间
    private Long updateTime;    //更新时间

    public DepartmentView() {
    }

    public DepartmentView(DepartmentEntity entity) {
        this.setId(entity.getId());
        this.setName(entity.getName());
        this.setNstatus(entity.getNstatus());
        this.setCreateTime(entity.getCreateTime());
        this.setUpdateTime(entity.getUpdateTime());
    }

    /**
     * Same as the constructor; both fail with NullPointerException on a null entity.
     */
    public static final DepartmentView copy2View(DepartmentEntity entity) {
        return new DepartmentView(entity);
    }

    /**
     * The name is a filter only when non-empty; nstatus is copied as it is.
     */
    public DepartmentEntity copy2Query() {
        DepartmentEntity entity = new DepartmentEntity();
        // Null and "" both leave the entity name null.
        if (StringUtils.isNotEmpty(name)) {
            entity.setName(name);
        }
        entity.setNstatus(nstatus);
        return entity;
    }

    /**
     * A new department always starts with status 0 and createTime now.
     */
    public DepartmentEntity copy2Save() {
        // Any nstatus or times set on the view are ignored.
        DepartmentEntity entity = new DepartmentEntity();
        entity.setName(name);
        entity.setNstatus(0);
        entity.setCreateTime(System.currentTimeMillis());
        return entity;
    }

    /**
     * No id is set; the caller sets it. updateTime is always now.
     */
    public DepartmentEntity copy2Update() {
        // Only name and updateTime are set; nstatus and createTime stay null.
        DepartmentEntity entity = new DepartmentEntity();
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

    @NotNull(message = "部门名称不能为空")
    @Length(min = 0, max = 64, message = "部门名称长度必须介于 0 和 64 之间")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
