/*
 * Maps one row of t_passenger_address to a bean whose getters carry the JPA column names, with the
 * id coming from AutoIdEntity. A saved coordinate can go straight into GeoUtilEx.computeDistance,
 * which divides it back by SCALE.
 */
package com.fenlerel.business.car.module.mgr.address.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An address a passenger saved. lat and lng are degrees scaled by GeoUtilEx.SCALE.
 */
@Entity
@Table(name = "t_passenger_address")
public class PassengerAddressEntity extends AutoIdEntity {
    private String name;            //地址名称
    private Long passengerId;       //乘客id
    private String address;         //地址
    /**
     * Latitude 31.23 degrees is stored as 31230000; the scaled value fits easily in a Long, since
     * 180 degrees gives only 180000000.
     */
    private Long lat;               //纬度
    private Long lng;               //经度
    private String desc1;           //描述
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
    @Column(name = "passenger_id",length=20)
    public Long getPassengerId() {
        return passengerId;
    }
    public void setPassengerId(Long passengerId) {
        this.passengerId = passengerId;
    }
    @Column(name = "address",length=500)
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    /**
     * In JPA, length applies only to string columns, so it has no effect on these numeric ones.
     */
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
    @Column(name = "desc1",length=255)
    public String getDesc1() {
        return desc1;
    }
    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }
    /**
     * nstatus is an Integer, so a new entity holds null until a caller sets it.
     */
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
    @Column(name = "update_time",length=20)
    public Long getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }


}
