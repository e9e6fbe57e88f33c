/*
 * Maps one row of t_department with a name, a status code and two time stamps. DepartmentView
 * builds query, insert and update instances of it and reads them back.
 */
package com.fenlerel.business.car.module.mgr.deparment.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A department that passengers belong to. The console list shows rows with nstatus 0 unless
 * another status is asked for.
 */
@Entity
@Table(name = "t_department")
public class DepartmentEntity extends AutoIdEntity {
    private String name;            //部门名称
    /**
     * DepartmentView.copy2Save writes 0 here for every new department.
     */
    private Integer nstatus;        //数据状态
    private Long createTime;        //创建时间
    private Long updateTime;        //更新时间
    
    
    @Column(name = "name",length=64)
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    @Column(name = "nstatus",length=20)
    public Integer getNstatus() {
        return nstatus;
    }
    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }
    /**
     * When rows come from DepartmentView, this and updateTime hold System.currentTimeMillis()
     * values, which are epoch milliseconds.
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
