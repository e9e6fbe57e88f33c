/*
 * Carries car data between requests and CarEntity, with bean-validation rules on the getters for
 * plate number, vehicle type, brand and description. copy2View builds a view from a stored entity
 * and converts the attached vehicle type when one is present. copy2Save and copy2Update build
 * entities for insert and update, with timestamps set on the server and a default status.
 */
package com.fenlerel.business.car.module.car.view;

import com.fenlerel.business.car.module.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
import com.fenlerel.business.car.module.mgr.vehicle.view.VehicleTypeView;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

/**
 * 车辆表 View对象
 */
public class CarView implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String plateNumber;
    private Long vehicleType;
    private String vehicleBrand;
    private Long driverId;
    private Integer isDistribute;
    private String desc1;
    private Integer nstatus;
    private Long createTime;
    private Long updateTime;

    /**
     * copy2View never fills this; it is set only through setDriver.
     */
    private DriverView driver;
    private VehicleTypeView vehicle;



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Required and at most 64 characters; because min is 0, an empty string still passes.
     */
    @NotNull(message = "车牌号不能为空")
    @Length(min=0, max=64, message="车牌号长度必须介于 0 和 64 之间")
    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    /**
     * Required. CarServiceImpl only resolves type ids above 0 into a vehicle.
     */
    @NotNull(message = "车辆类型不能为空")
    public Long getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(Long vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Required and at most 128 characters.
     */
    @NotNull(message = "车辆品牌不能为空")
    @Length(min=0, max=128, message="车辆品牌长度必须介于 0 和 128 之间")
    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public Long getDriverId() {
        return driverId;
    }

    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public Integer getIsDistribute() {
        return isDistribute;
    }

    public void setIsDistribute(Integer isDistribute) {
        this.isDistribute = isDistribute;
    }

    /**
     * Optional, but at most 255 characters when given.
     */
    @Length(min=0, max=255, message="描述长度必须介于 0 和 255 之间")
    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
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

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public DriverView getDriver() {
        return driver;
    }

    public void setDriver(DriverView driver) {
        this.driver = driver;
    }

    public VehicleTypeView getVehicle() {
        return vehicle;
    }

    public void setVehicle(VehicleTypeView vehicle) {
        this.vehicle = vehicle;
    }


    /**
     * Copies every scalar field one to one, so the entity must not be null. The driver view is
     * left unset.
     */
    public static final CarView copy2View(CarEntity entity){
        CarView view = new CarView();

        view.setId(entity.getId());
        view.setPlateNumber(entity.getPlateNumber());
        view.setVehicleType(entity.getVehicleType());
        view.setVehicleBrand(entity.getVehicleBrand());
        view.setDriverId(entity.getDriverId());
        view.setIsDistribute(entity.getIsDistribute());
        view.setDesc1(entity.getDesc1());
        view.setNstatus(entity.getNstatus());
        view.setCreateTime(entity.getCreateTime());
        view.setUpdateTime(entity.getUpdateTime());

        // CarServiceImpl.get and findList set the vehicle on entities whose type id is positive;
        // otherwise the view's vehicle stays null.
        if(entity.getVehicle() != null){
            view.setVehicle(VehicleTypeView.copy2View(entity.getVehicle()));
        }

        return view;
    }


    public CarEntity copy2Query() {
        CarEntity entity = new CarEntity();

        return entity;
    }

    /**
     * Keeps the view's id but always sets isDistribute to 0 and createTime to the current time,
     * whatever the view holds. updateTime is copied as given.
     */
    public CarEntity copy2Save() {
        CarEntity entity = new CarEntity();
        entity.setId(id);
        entity.setPlateNumber(plateNumber);
        entity.setVehicleType(vehicleType);
        entity.setVehicleBrand(vehicleBrand);
        entity.setDriverId(driverId);
        entity.setIsDistribute(0);
        entity.setDesc1(desc1);
        entity.setNstatus(nstatus);
        entity.setCreateTime(System.currentTimeMillis());
        entity.setUpdateTime(updateTime);

        // A missing status becomes 0; a given status, such as 1, is kept.
        if(nstatus == null){
            entity.setNstatus(0);
        }

        return entity;
    }


    /**
     * Builds the changed fields for an update. id and createTime are not copied, so the entity has
     * no id of its own, and updateTime is set to the current time.
     */
    public CarEntity copy2Update() {
        CarEntity entity = new CarEntity();
        entity.setPlateNumber(plateNumber);
        entity.setVehicleType(vehicleType);
        entity.setVehicleBrand(vehicleBrand);
        entity.setDriverId(driverId);
        entity.setIsDistribute(isDistribute);
        entity.setDesc1(desc1);
        entity.setUpdateTime(System.currentTimeMillis());
        entity.setNstatus(nstatus);

        // Uses the same default as copy2Save: a null status is stored as 0.
        if(nstatus == null){
            entity.setNstatus(0);
        }

        return entity;
    }
}
