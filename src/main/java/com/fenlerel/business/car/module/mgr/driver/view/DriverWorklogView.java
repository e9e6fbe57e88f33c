/*
 * Carries one worklog day between requests and DriverWorklogEntity. copy2View copies every field
 * out of an entity, and copy2Query builds a filter entity from the view. None of its methods
 * builds an entity for saving.
 */
package com.fenlerel.business.car.module.mgr.driver.view;

import com.fenlerel.business.car.module.mgr.driver.entity.DriverWorklogEntity;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 司机打卡记录 vo
 */
public class DriverWorklogView implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long driverId;
    private String driverName;
    private String driverTelephone;
    private Long workTime;      //开工时间
    private Long restTime;      //休息时间
    /**
     * The entity stores this in a 20-character column; the yyyy-MM-dd form takes 10.
     */
    private String recordTime;  //记录日期 yyyy-MM-dd
    private Integer year;
    /**
     * month is 1 to 12, as in the entity.
     */
    private Integer month;
    private Integer week;
    private Integer nstatus;
    /**
     * createTime is copied out by copy2View but not used in queries.
     */
    private Long createTime;

    /**
     * Throws NullPointerException on a null entity, since every getter is called without a check;
     * null fields pass through as null.
     */
    public static final DriverWorklogView copy2View(DriverWorklogEntity entity) {
        DriverWorklogView view = new DriverWorklogView();
        view.setId(entity.getId());
        view.setDriverId(entity.getDriverId());
        view.setDriverName(entity.getDriverName());
        view.setDriverTelephone(entity.getDriverTelephone());
        view.setWorkTime(entity.getWorkTime());
        view.setRestTime(entity.getRestTime());
        view.setRecordTime(entity.getRecordTime());
        view.setYear(entity.getYear());
        view.setMonth(entity.getMonth());
        view.setWeek(entity.getWeek());
        view.setNstatus(entity.getNstatus());
        view.setCreateTime(entity.getCreateTime());
        return view;
    }

    /**
     * driverId, year, month and week are copied as they are; recordTime and driverName only when
     * non-empty.
     */
    public DriverWorklogEntity copy2Query() {
        // Only filter fields are copied. id, telephone, work and rest times, nstatus and
        // createTime are never set on the query entity.
        DriverWorklogEntity entity = new DriverWorklogEntity();
        // Integers have no empty form, so null is the only absent value for these four. The
        // strings need the isNotEmpty check because "" is a second way for text to be absent.
        entity.setDriverId(driverId);
        entity.setYear(year);
        entity.setMonth(month);
        entity.setWeek(week);
        // With recordTime "" the entity keeps null, the same as if it had not been given.
        if (StringUtils.isNotEmpty(recordTime)) {
            entity.setRecordTime(recordTime);
        }
        if (StringUtils.isNotEmpty(driverName)) {
            entity.setDriverName(driverName);
        }
        return entity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDriverId() {
        return driverId;
    }

    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverTelephone() {
        return driverTelephone;
    }

    public void setDriverTelephone(String driverTelephone) {
        this.driverTelephone = driverTelephone;
    }

    public Long getWorkTime() {
        return workTime;
    }

    public void setWorkTime(Long workTime) {
        this.workTime = workTime;
    }

    public Long getRestTime() {
        return restTime;
    }

    public void setRestTime(Long restTime) {
        this.restTime = restTime;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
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
}
