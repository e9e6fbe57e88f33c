/*
 * Maps one row of t_car. The car's type is stored as the id vehicleType, and a separate
 * VehicleTypeEntity reference lives only in memory. Code that reads vehicle gets null unless
 * something has filled it first.
 */
package com.fenlerel.business.car.module.mgr.car.entity;

import com.my.mycommon.orm.AutoIdEntity;
import com.fenlerel.business.car.module.mgr.vehicle.entity.VehicleTypeEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A car of the fleet. vehicle is not stored: the car service fills it from vehicleType when it
 * reads the car.
 */
@Entity
@Table(name = "t_car")
public class CarEntity extends AutoIdEntity {
    private String plateNumber;     //车牌号
    /**
     * This is a plain id, not a JPA relation, so loading a car never loads its type.
     */
    private Long vehicleType;       //车型id
    private String vehicleBrand;    //车辆品牌
    private String desc1;           //描述
    private Integer nstatus;        //数据状态：0可用，-1停用
    private Long createTime;        //创建时间
    private Long updateTime;        //更新时间

    private VehicleTypeEntity vehicle; //车型，不入库
    
    
    @Column(name = "plate_number",length=64)
    public String getPlateNumber() {
        return plateNumber;
    }
    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }
    /**
     * length has no effect on numeric columns in JPA; it only sizes string ones.
     */
    @Column(name = "vehicle_type",length=20)
    public Long getVehicleType() {
        return vehicleType;
    }
    public void setVehicleType(Long vehicleType) {
        this.vehicleType = vehicleType;
    }
    @Column(name = "vehicle_brand",length=128)
    public String getVehicleBrand() {
        return vehicleBrand;
    }
    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }
    @Column(name = "desc1",length=255)
    public String getDesc1() {
        return desc1;
    }
    public void setDesc1(String desc1) {
        this.desc1 = desc1;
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
    /**
     * updateTime is null on a fresh entity until some caller stamps it.
     */
    @Column(name = "update_time",length=20)
    public Long getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
    @Transient
    public VehicleTypeEntity getVehicle() {
        return vehicle;
    }
    public void setVehicle(VehicleTypeEntity vehicle) {
        this.vehicle = vehicle;
    }


}
