/*
 * Holds a position in plain degrees as Double, while the entities store degrees times
 * GeoUtilEx.SCALE as Long, so 39.9 there is 39900000.
 */
package com.fenlerel.business.car.module.driverApp.listennter.msg;

/**
 * 司机上报的位置（经纬度，单位：度）
 */
public class DriverLocationMsg {

    private Double lat;
    private Double lng;

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
