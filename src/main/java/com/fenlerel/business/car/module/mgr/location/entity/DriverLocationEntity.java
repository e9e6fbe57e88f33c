/*
 * Maps one row of t_driver_location. IDriverLocationDao.getTracksBefore reads these rows back in
 * pages, filtered on driver_id and create_time and ordered by id.
 */
package com.fenlerel.business.car.module.mgr.location.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * One reported position of a driver, with the trip the driver was on (-1 for none). lat and lng
 * are degrees scaled by GeoUtilEx.SCALE.
 */
@Entity
@Table(name = "t_driver_location")
public class DriverLocationEntity extends AutoIdEntity {
    private Long driverId;          //司机id
    /**
     * A track for one trip is the set of rows with its travelId; positions taken off-trip carry
     * -1.
     */
    private Long travelId;          //行程id
    /**
     * Same scaling as UserCarDriverEntity, so the lat and lng of two rows can be passed straight
     * to GeoUtilEx.computeDistance.
     */
    private Long lat;               //纬度
    private Long lng;               //经度
    private Long createTime;        //创建时间
    
    
    @Column(name = "driver_id",length=20)
    public Long getDriverId() {
        return driverId;
    }
    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }
    @Column(name = "travel_id",length=20)
    public Long getTravelId() {
        return travelId;
    }
    public void setTravelId(Long travelId) {
        this.travelId = travelId;
    }
    @Column(name = "lat",length=20)
    public Long getLat() {
        return lat;
    }
    public void setLat(Long lat) {
        this.lat = lat;
    }
    @Column(name = "lng",length=20)
    public Long getLng() {
        return lng;
    }
    public void setLng(Long lng) {
        this.lng = lng;
    }
    /**
     * getTracksBefore keeps only rows whose create_time is strictly below its time argument.
     */
    @Column(name = "create_time",length=20)
    public Long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }


}
