/*
 * Maps one row of t_driver_worklog, a per-driver, per-day record that keeps the driver's name and
 * phone itself rather than joining another table. year, month and week are separate Integers
 * beside the recordTime string, so queries can filter on any of them, as
 * DriverWorklogView.copy2Query does.
 */
package com.fenlerel.business.car.module.mgr.driver.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * One day of a driver's clock-in and rest times (ms). recordTime is the day as TimeUtils.formatYMDTime
 * gives it; month is 1..12.
 */
@Entity
@Table(name = "t_driver_worklog")
public class DriverWorklogEntity extends AutoIdEntity {
    /**
     * A bare id with no JPA relation declared.
     */
    private Long driverId;          //司机id
    /**
     * Name and phone are stored here as values, not read through driverId.
     */
    private String driverName;      //司机姓名
    private String driverTelephone; //司机手机号
    private Long workTime;          //开工时间
    private Long restTime;          //休息时间
    /**
     * The column holds at most 20 characters, so a yyyy-MM-dd day of 10 fits. Comparing days as
     * strings orders them correctly only in that fixed-width form.
     */
    private String recordTime;      //记录日期
    private Integer year;           //年
    /**
     * month runs 1 to 12, so March is 3, not the 2 that a zero-based Calendar month would give.
     */
    private Integer month;          //月
    /**
     * This class does not fix how week is numbered; writers and queries must agree on it.
     */
    private Integer week;           //周
    private Integer nstatus;        //数据状态
    private Long createTime;        //创建时间
    
    
    /**
     * JPA ignores length on numeric columns such as this one.
     */
    @Column(name = "driver_id",length=20)
    public Long getDriverId() {
        return driverId;
    }
    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }
    @Column(name = "driver_name",length=64)
    public String getDriverName() {
        return driverName;
    }
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
    @Column(name = "driver_telephone",length=32)
    public String getDriverTelephone() {
        return driverTelephone;
    }
    public void setDriverTelephone(String driverTelephone) {
        this.driverTelephone = driverTelephone;
    }
    @Column(name = "work_time",length=20)
    public Long getWorkTime() {
        return workTime;
    }
    public void setWorkTime(Long workTime) {
        this.workTime = workTime;
    }
    @Column(name = "rest_time",length=20)
    public Long getRestTime() {
        return restTime;
    }
    public void setRestTime(Long restTime) {
        this.restTime = restTime;
    }
    @Column(name = "record_time",length=20)
    public String getRecordTime() {
        return recordTime;
    }
    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
    @Column(name = "year",length=20)
    public Integer getYear() {
        return year;
    }
    public void setYear(Integer year) {
        this.year = year;
    }
    @Column(name = "month",length=20)
    public Integer getMonth() {
        return month;
    }
    public void setMonth(Integer month) {
        this.month = month;
    }
    @Column(name = "week",length=20)
    public Integer getWeek() {
        return week;
    }
    public void setWeek(Integer week) {
        this.week = week;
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


}
