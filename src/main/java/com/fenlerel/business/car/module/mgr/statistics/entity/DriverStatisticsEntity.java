/*
 * Maps one row of t_driver_statistics: a driver's trip count, driving time and distance within one
 * hour slot, located by year, month, day and hour, with week and dayWeek stored beside them.
 * Keeping the week and the weekday as columns lets a filter match them directly, as
 * DriverStatisticsView.copy2Query sets them, without working them out from the date.
 */
package com.fenlerel.business.car.module.mgr.statistics.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A driver's trips in one hour. month is 1..12, hour 1..24, dayWeek 1 (Monday) to 7; driverTime
 * is in milliseconds and distance in metres.
 */
@Entity
@Table(name = "t_driver_statistics")
public class DriverStatisticsEntity extends AutoIdEntity {
    private Long driverId;          //司机id
    private Integer year;           //年
    private Integer month;          //月
    private Integer day;            //日
    private Integer week;           //周
    private Integer hour;           //小时
    private Integer dayWeek;        //星期几
    /**
     * travelCount is an Integer while the two totals are Long. With driverTime in milliseconds, 30
     * minutes is 1800000.
     */
    private Integer travelCount;    //行程次数
    private Long driverTime;        //驾驶时长
    /**
     * In metres, 12.5 km is stored as 12500.
     */
    private Long distance;          //行驶距离
    
    
    @Column(name = "driver_id",length=20)
    public Long getDriverId() {
        return driverId;
    }
    public void setDriverId(Long driverId) {
        this.driverId = driverId;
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
    @Column(name = "day",length=20)
    public Integer getDay() {
        return day;
    }
    public void setDay(Integer day) {
        this.day = day;
    }
    @Column(name = "week",length=20)
    public Integer getWeek() {
        return week;
    }
    public void setWeek(Integer week) {
        this.week = week;
    }
    /**
     * hour runs from 1 to 24, so a clock hour counted from 0 to 23 would need one added before it
     * is stored here.
     */
    @Column(name = "hour",length=20)
    public Integer getHour() {
        return hour;
    }
    public void setHour(Integer hour) {
        this.hour = hour;
    }
    @Column(name = "day_week",length=20)
    public Integer getDayWeek() {
        return dayWeek;
    }
    public void setDayWeek(Integer dayWeek) {
        this.dayWeek = dayWeek;
    }
    @Column(name = "travel_count",length=20)
    public Integer getTravelCount() {
        return travelCount;
    }
    public void setTravelCount(Integer travelCount) {
        this.travelCount = travelCount;
    }
    @Column(name = "driver_time",length=20)
    public Long getDriverTime() {
        return driverTime;
    }
    public void setDriverTime(Long driverTime) {
        this.driverTime = driverTime;
    }
    @Column(name = "distance",length=20)
    public Long getDistance() {
        return distance;
    }
    public void setDistance(Long distance) {
        this.distance = distance;
    }


}
