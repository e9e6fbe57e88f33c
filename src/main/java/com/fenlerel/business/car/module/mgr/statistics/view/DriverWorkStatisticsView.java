/*
 * Accumulates one driver's clock-in days for one month as a report row. The count starts at zero
 * and grows through addCount.
 */
package com.fenlerel.business.car.module.mgr.statistics.view;

import java.io.Serializable;

/**
 * 司机月度打卡统计: one row per driver. year and month are also the query of the list.
 */
public class DriverWorkStatisticsView implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer year;
    private Integer month;          //1..12
    private Long driverId;
    private String driverName;
    private String driverTelephone;
    /**
     * Starts at 0 rather than null, so addCount can add straight away and getCount never returns
     * null.
     */
    private Integer count = 0;      //打卡天数

    public void addCount(int n) {
        // The Integer is unboxed, added to and boxed again on each call; three calls of
        // addCount(1) give 3. There is no setter, so this is the only way count changes.
        this.count += n;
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

    public Integer getCount() {
        return count;
    }
}
