/*
 * Carries a track point to clients with coordinates in degrees. copy2View turns a stored entity
 * into this view, dividing latitude and longitude by the scale. copy2Query turns a client filter
 * back into an entity whose set fields act as the query.
 */
package com.fenlerel.business.car.module.mgr.location.view;

import com.fenlerel.business.car.common.utils.GeoUtilEx;
import com.fenlerel.business.car.module.mgr.location.entity.DriverLocationEntity;

import java.io.Serializable;

/**
 * 司机定位点 vo. Coordinates are degrees here and degrees times GeoUtilEx.SCALE in the entity.
 */
public class DriverLocationView implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long driverId;
    private Long travelId;
    private Double lat;         //纬度
    private Double lng;         //经度
    private Long createTime;    //定位时间

    public static final DriverLocationView copy2View(DriverLocationEntity entity) {
        DriverLocationView view = new DriverLocationView();
        view.setId(entity.getId());
        view.setDriverId(entity.getDriverId());
        view.setTravelId(entity.getTravelId());
        // A null stored coordinate stays null.
        view.setLat(entity.getLat() == null ? null : entity.getLat() / (GeoUtilEx.SCALE * 1.0));
        view.setLng(entity.getLng() == null ? null : entity.getLng() / (GeoUtilEx.SCALE * 1.0));
        // createTime is passed through as stored, with no scaling.
        view.setCreateTime(entity.getCreateTime());
        return view;
    }

    /**
     * Only driverId and travelId filter; either may be null.
     */
    public DriverLocationEntity copy2Query() {
        // id, lat, lng and createTime are not copied, so a client cannot filter on them.
        DriverLocationEntity entity = new DriverLocationEntity();
        entity.setDriverId(driverId);
        entity.setTravelId(travelId);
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

    public Long getTravelId() {
        return travelId;
    }

    public void setTravelId(Long travelId) {
        this.travelId = travelId;
    }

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

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
