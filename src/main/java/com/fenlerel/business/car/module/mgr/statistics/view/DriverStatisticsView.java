/*
 * Carries driver statistics to and from clients. copy2View fills every stored column from an
 * entity for output. copy2Query keeps only driverId and the time fields, leaving out id and the
 * three measures, so a request body's travelCount, driverTime or distance never narrows the
 * search. type plays no part in either copy.
 */
package com.fenlerel.business.car.module.mgr.statistics.view;

import com.fenlerel.business.car.module.mgr.statistics.entity.DriverStatisticsEntity;

import java.io.Serializable;

/**
 * 司机统计 vo. type (day, week or month) only selects the report kind and is not stored.
 */
public class DriverStatisticsView implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id is filled by copy2View but ignored by copy2Query.
     */
    private Long id;
    private Long driverId;
    private Integer year;
    private Integer month;          //1..12
    private Integer day;
    private Integer week;
    private Integer hour;           //1..24
    private Integer dayWeek;        //1..7
    private Integer travelCount;    //行程数
    private Long driverTime;        //行驶时间，单位：毫秒
    private Long distance;          //行驶距离，单位：米

    //报表类型：day / week / month
    private String type;

    /**
     * A plain field-for-field copy with no unit change, unlike the location view: driverTime stays
     * in milliseconds and distance in metres.
     */
    public static final DriverStatisticsView copy2View(DriverStatisticsEntity entity) {
        DriverStatisticsView view = new DriverStatisticsView();
        view.setId(entity.getId());
        view.setDriverId(entity.getDriverId());
        view.setYear(entity.getYear());
        view.setMonth(entity.getMonth());
        view.setDay(entity.getDay());
        view.setWeek(entity.getWeek());
        view.setHour(entity.getHour());
        view.setDayWeek(entity.getDayWeek());
        view.setTravelCount(entity.getTravelCount());
        view.setDriverTime(entity.getDriverTime());
        view.setDistance(entity.getDistance());
        return view;
    }

    /**
     * Every time field and driverId is copied as it is; null leaves it out of the filter.
     */
    public DriverStatisticsEntity copy2Query() {
        // Fewer set fields widen the match. driverId 7 with month 3 and no year matches that
        // driver's March rows from every year; leaving driverId null as well matches every driver.
        DriverStatisticsEntity entity = new DriverStatisticsEntity();
        entity.setDriverId(driverId);
        entity.setYear(year);
        entity.setMonth(month);
        entity.setDay(day);
        entity.setWeek(week);
        entity.setHour(hour);
        entity.setDayWeek(dayWeek);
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

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    public Integer getHour() {
        return hour;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    public Integer getDayWeek() {
        return dayWeek;
    }

    public void setDayWeek(Integer dayWeek) {
        this.dayWeek = dayWeek;
    }

    public Integer getTravelCount() {
        return travelCount;
    }

    public void setTravelCount(Integer travelCount) {
        this.travelCount = travelCount;
    }

    public Long getDriverTime() {
        return driverTime;
    }

    public void setDriverTime(Long driverTime) {
        this.driverTime = driverTime;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    /**
     * type has no entity counterpart, so neither copy carries it.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
