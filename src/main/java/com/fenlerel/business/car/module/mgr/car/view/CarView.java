/*
 * Carries car data between the web layer and CarEntity, with Bean Validation constraints on its
 * getters. copy2View and the CarEntity constructor build a view from an entity the same way,
 * converting the vehicle type only when the entity has one. copyDriver fills the driver
 * separately. copy2Save and copy2Update go the other way, each stamping a time and defaulting a
 * missing status to 0.
 */
package com.fenlerel.business.car.module.mgr.car.view;

import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
import com.fenlerel.business.car.module.mgr.vehicle.view.VehicleTypeView;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

public class CarView implements Serializable {

    /**
     * 主键id
     **/
    private Long id;

    /**
     * 车牌号
     **/
    private String plateNumber;

    /**
     * 车辆类型
     **/
    private Long vehicleType;

    /**
     * 车辆品牌
     **/
    private String vehicleBrand;

    /**
     * 描述
     **/
    private String desc1;

    /**
     * 状态
     **/
    private Integer nstatus;

    /**
     * 创建时间 13位毫秒数
     **/
    private Long createTime;

    /**
     * 更新时间 13位毫秒数
     **/
    private Long updateTime;

    /**
     * 司机
     */
    private DriverView driver;
    /**
     * 车辆信息
     */
    private VehicleTypeView vehicle;

    public CarView() {
    }

    /**
     * Same mapping as copy2View; the driver stays null until copyDriver is called.
     */
    public CarView(CarEntity e) {
        this.setId(e.getId());
        this.setPlateNumber(e.getPlateNumber());
        this.setVehicleType(e.getVehicleType());
        this.setVehicleBrand(e.getVehicleBrand());
        this.setDesc1(e.getDesc1());
        this.setNstatus(e.getNstatus());
        this.setCreateTime(e.getCreateTime());
        this.setUpdateTime(e.getUpdateTime());
        if (e.getVehicle() != null) {
            this.setVehicle(VehicleTypeView.copy2View(e.getVehicle()));
        }
    }

    public static final CarView copy2View(CarEntity poJo) {
        CarView view = new CarView();
        view.setId(poJo.getId());
        view.setPlateNumber(poJo.getPlateNumber());
        view.setVehicleType(poJo.getVehicleType());
        view.setVehicleBrand(poJo.getVehicleBrand());
        view.setDesc1(poJo.getDesc1());
        view.setNstatus(poJo.getNstatus());
        view.setCreateTime(poJo.getCreateTime());
        view.setUpdateTime(poJo.getUpdateTime());
        if (poJo.getVehicle() != null) {
            view.setVehicle(VehicleTypeView.copy2View(poJo.getVehicle()));
        }
        return view;
    }

    /**
     * Returns a blank CarEntity; none of this view's fields are copied into it.
     */
    public CarEntity copy2Query() {
        return new CarEntity();
    }

    /**
     * Builds an entity for insert. The id and updateTime come from the view, but createTime is
     * always the current time, and any createTime the client sent is ignored. Example: a view with
     * nstatus null yields an entity with nstatus 0.
     */
    public CarEntity copy2Save() {
        CarEntity e = new CarEntity();


        e.setId(this.id);
        e.setPlateNumber(this.plateNumber);
        e.setVehicleType(this.vehicleType);
        e.setVehicleBrand(this.vehicleBrand);
        e.setDesc1(this.desc1);
        e.setNstatus(this.nstatus);
        e.setCreateTime(System.currentTimeMillis());
        e.setUpdateTime(this.updateTime);
        if (nstatus == null) {
            e.setNstatus(0);
        }
        return e;
    }

    /**
     * Builds an entity for update that carries only the editable fields. The id and createTime
     * stay unset, so the row to update has to be named by the caller. updateTime is set to now,
     * and a null nstatus becomes 0 instead of being left out, so an update without a status writes
     * 0.
     */
    public CarEntity copy2Update() {
        CarEntity e = new CarEntity();


        e.setPlateNumber(this.plateNumber);
        e.setVehicleType(this.vehicleType);
        e.setVehicleBrand(this.vehicleBrand);
        e.setDesc1(this.desc1);
        e.setUpdateTime(System.currentTimeMillis());
        e.setNstatus(this.nstatus);
        if (nstatus == null) {
            e.setNstatus(0);
        }
        return e;
    }

    /**
     * A null entity leaves any existing driver in place instead of clearing it.
     */
    public void copyDriver(UserCarDriverEntity driverEntity) {
        if (driverEntity == null) {
            return;
        }
        this.driver = new DriverView(driverEntity);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @NotNull(message = "车牌号不能为空")
    @Length(min = 0, max = 64, message = "车牌号长度必须介于 0 和 64 之间")
    public String getPlateNumber() {
        return this.plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    /**
     * Required, but any value passes, including 0 or a negative id, which the service's validation
     * step then skips when attaching the vehicle.
     */
    @NotNull(message = "车辆类型不能为空")
    public Long getVehicleType() {
        return this.vehicleType;
    }

    public void setVehicleType(Long vehicleType) {
        this.vehicleType = vehicleType;
    }

    @NotNull(message = "车辆品牌不能为空")
    @Length(min = 0, max = 128, message = "车辆品牌长度必须介于 0 和 128 之间")
    public String getVehicleBrand() {
        return this.vehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    /**
     * Optional: null passes, and only a length over 255 fails.
     */
    @Length(min = 0, max = 255, message = "描述长度必须介于 0 和 255 之间")
    public String getDesc1() {
        return this.desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }


    /**
     * No constraint here; copy2Save and copy2Update replace null with 0.
     */
    public Integer getNstatus() {
        return this.nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return this.updateTime;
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
}
