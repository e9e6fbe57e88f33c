/*
 * Carries a travel between the stored entity and request or response data. The entity constructor
 * copies every stored field and converts scaled coordinates and the hundredths score into
 * decimals. copy2Query turns the filter fields of a list request into a query entity. copy2Submmit
 * turns a call request into a new entity, scaling coordinates back and choosing between a booked
 * and an immediate start. Both builders start from a fresh entity, so anything they don't set
 * stays null.
 */
package com.fenlerel.business.car.module.mgr.travel.view;

import com.fenlerel.business.car.common.utils.GeoUtilEx;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.my.mycommon.utils.TimeUtils;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 行程 vo. Coordinates are degrees here and degrees times GeoUtilEx.SCALE in the entity; the score
 * is a decimal here and times 100 in the entity; bespokeTime is the entity's bookTime.
 */
public class TravelView implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled only by the entity constructor; copy2Submmit leaves the new entity's id unset.
     */
    private Long id;

    //乘客
    private Long passengerId;
    /**
     * Becomes a copy2Query filter when non-empty, as do the passenger telephone, driver name,
     * driver telephone and plate number.
     */
    private String passengerName;
    private String passengerTelephone;
    private String headImg;
    /**
     * Becomes a copy2Query filter when set, like the other id fields except id itself.
     */
    private Long departmentId;
    private String departmentName;

    //司机
    private Long driverId;
    private String driverName;
    private String driverIdentity;
    private String driverTelephone;

    //车辆
    private Long carId;
    private String plateNumber;
    private String vehicleBrand;
    /**
     * Vehicle type id; it is the only id copy2Submmit copies into a new travel, and it is also a
     * copy2Query filter.
     */
    private Long vehicleType;
    private String vehicleTypename;

    //行程
    private String startAddress;
    /**
     * In degrees; null when the stored coordinate is null.
     */
    private Double startLat;
    private Double startLng;
    private String endAddress;
    private Double endLat;
    private Double endLng;
    /**
     * Copied to a new travel as given, with no range check.
     */
    private Integer customerCount;
    private Long distance;          //距离，单位：米
    private Long bespokeTime;       //预约用车时间 ({@link TravelEntity#bookTime})
    private Long estimatedEndtime;  //预计结束时间
    /**
     * For a new travel this is never read from the request; copy2Submmit sets the entity's start
     * time to bespokeTime or to now.
     */
    private Long startTime;
    /**
     * copy2Submmit never sets an end time; this value is only read from an existing entity.
     */
    private Long endTime;
    private Integer nstatus;        //DispatchStateEnum, -1 取消

    //评价
    private Integer isComment;
    /**
     * Decimal score, e.g. 4.5 for a stored 450; no builder writes it back to an entity.
     */
    private Double score;
    private String comment;
    /**
     * Copied from the entity only; nothing here sets it on an entity.
     */
    private Long commentTime;

    private Long createTime;
    private Long updateTime;

    //列表查询条件：预约用车 / 大客户预约
    private Integer isAppoint;
    private Integer isBespoke;

    /**
     * Leaves every field null, which copy2Query turns into an entity with no filter values.
     */
    public TravelView() {
    }

    /**
     * Expects a non-null entity, since its getters are called directly. isAppoint and isBespoke
     * stay null because the entity is not read for them.
     */
    public TravelView(TravelEntity entity) {
        this.setId(entity.getId());
        this.setPassengerId(entity.getPassengerId());
        this.setPassengerName(entity.getPassengerName());
        this.setPassengerTelephone(entity.getPassengerTelephone());
        this.setHeadImg(entity.getHeadImg());
        this.setDepartmentId(entity.getDepartmentId());
        this.setDepartmentName(entity.getDepartmentName());
        this.setDriverId(entity.getDriverId());
        this.setDriverName(entity.getDriverName());
        this.setDriverIdentity(entity.getDriverIdentity());
        this.setDriverTelephone(entity.getDriverTelephone());
        this.setCarId(entity.getCarId());
        this.setPlateNumber(entity.getPlateNumber());
        this.setVehicleBrand(entity.getVehicleBrand());
        this.setVehicleType(entity.getVehicleType());
        this.setVehicleTypename(entity.getVehicleTypename());
        this.setStartAddress(entity.getStartAddress());
        this.setEndAddress(entity.getEndAddress());
        // A null stored coordinate stays null.
        this.setStartLat(entity.getStartLat() == null ? null : entity.getStartLat() / (GeoUtilEx.SCALE * 1.0));
        this.setStartLng(entity.getStartLng() == null ? null : entity.getStartLng() / (GeoUtilEx.SCALE * 1.0));
        this.setEndLat(entity.getEndLat() == null ? null : entity.getEndLat() / (GeoUtilEx.SCALE * 1.0));
        this.setEndLng(entity.getEndLng() == null ? null : entity.getEndLng() / (GeoUtilEx.SCALE * 1.0));
        this.setCustomerCount(entity.getCustomerCount());
        this.setDistance(entity.getDistance());
        // A travel submitted as immediate has no bookTime, so its view shows a null bespokeTime.
        this.setBespokeTime(entity.getBookTime());
        this.setEstimatedEndtime(entity.getEstimatedEndtime());
        this.setStartTime(entity.getStartTime());
        this.setEndTime(entity.getEndTime());
        this.setNstatus(entity.getNstatus());
        this.setIsComment(entity.getIsComment());
        // The stored score is in hundredths, e.g. 450 is shown as 4.5. No score stays null.
        this.setScore(entity.getScore() == null ? null : entity.getScore() / 100.0);
        this.setComment(entity.getComment());
        this.setCommentTime(entity.getCommentTime());
        this.setCreateTime(entity.getCreateTime());
        this.setUpdateTime(entity.getUpdateTime());
    }

    /**
     * Builds a list filter. Ids and status are copied only when set, strings only when non-empty;
     * id is never a filter.
     */
    public TravelEntity copy2Query() {
        // Addresses, coordinates, times, score and customer count are never copied, so this method
        // cannot filter on them.
        TravelEntity entity = new TravelEntity();
        // A status of 0 counts as set and is copied, unlike the empty strings checked below.
        if (nstatus != null) entity.setNstatus(nstatus);
        if (driverId != null) entity.setDriverId(driverId);
        if (passengerId != null) entity.setPassengerId(passengerId);
        if (carId != null) entity.setCarId(carId);
        if (departmentId != null) entity.setDepartmentId(departmentId);
        if (vehicleType != null) entity.setVehicleType(vehicleType);
        // isNotEmpty lets a blank such as a single space through, so a blank becomes a filter
        // value.
        if (StringUtils.isNotEmpty(passengerName)) entity.setPassengerName(passengerName);
        if (StringUtils.isNotEmpty(passengerTelephone)) entity.setPassengerTelephone(passengerTelephone);
        if (StringUtils.isNotEmpty(driverName)) entity.setDriverName(driverName);
        if (StringUtils.isNotEmpty(driverTelephone)) entity.setDriverTelephone(driverTelephone);
        if (StringUtils.isNotEmpty(plateNumber)) entity.setPlateNumber(plateNumber);
        return entity;
    }

    /**
     * 乘客叫车: builds the new travel from the request. The caller fills in passenger, department,
     * vehicle type name, status and distance.
     */
    public TravelEntity copy2Submmit() {
        // now is read once, so an immediate travel gets identical startTime and createTime.
        long now = System.currentTimeMillis();
        TravelEntity entity = new TravelEntity();
        // Driver and car ids are not copied from the request.
        entity.setVehicleType(vehicleType);
        entity.setStartAddress(startAddress);
        entity.setEndAddress(endAddress);
        // Math.round on the scaled degrees gives the nearest whole stored unit; a null coordinate
        // stays null rather than becoming 0.
        entity.setStartLat(startLat == null ? null : Math.round(startLat * GeoUtilEx.SCALE));
        entity.setStartLng(startLng == null ? null : Math.round(startLng * GeoUtilEx.SCALE));
        entity.setEndLat(endLat == null ? null : Math.round(endLat * GeoUtilEx.SCALE));
        entity.setEndLng(endLng == null ? null : Math.round(endLng * GeoUtilEx.SCALE));
        entity.setCustomerCount(customerCount);
        // A bespokeTime of 1000 or less means "now": no booking time, and the travel starts now.
        if (bespokeTime != null && bespokeTime > 1000) {
            entity.setBookTime(bespokeTime);
            entity.setStartTime(bespokeTime);
        } else {
            entity.setStartTime(now);
        }
        // Taken from the request unchanged, with no check that it falls after the start time.
        entity.setEstimatedEndtime(estimatedEndtime);
        entity.setCreateTime(now);
        return entity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(Long passengerId) {
        this.passengerId = passengerId;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerTelephone() {
        return passengerTelephone;
    }

    public void setPassengerTelephone(String passengerTelephone) {
        this.passengerTelephone = passengerTelephone;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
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

    public String getDriverIdentity() {
        return driverIdentity;
    }

    public void setDriverIdentity(String driverIdentity) {
        this.driverIdentity = driverIdentity;
    }

    public String getDriverTelephone() {
        return driverTelephone;
    }

    public void setDriverTelephone(String driverTelephone) {
        this.driverTelephone = driverTelephone;
    }

    public Long getCarId() {
        return carId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public Long getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(Long vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleTypename() {
        return vehicleTypename;
    }

    public void setVehicleTypename(String vehicleTypename) {
        this.vehicleTypename = vehicleTypename;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public Double getStartLat() {
        return startLat;
    }

    /**
     * Takes degrees; the entity constructor divides by GeoUtilEx.SCALE and copy2Submmit multiplies
     * by it.
     */
    public void setStartLat(Double startLat) {
        this.startLat = startLat;
    }

    public Double getStartLng() {
        return startLng;
    }

    public void setStartLng(Double startLng) {
        this.startLng = startLng;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public Double getEndLat() {
        return endLat;
    }

    public void setEndLat(Double endLat) {
        this.endLat = endLat;
    }

    public Double getEndLng() {
        return endLng;
    }

    public void setEndLng(Double endLng) {
        this.endLng = endLng;
    }

    public Integer getCustomerCount() {
        return customerCount;
    }

    public void setCustomerCount(Integer customerCount) {
        this.customerCount = customerCount;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public Long getBespokeTime() {
        return bespokeTime;
    }

    /**
     * copy2Submmit reads a value of 1000 or less as a request to start now.
     */
    public void setBespokeTime(Long bespokeTime) {
        this.bespokeTime = bespokeTime;
    }

    public Long getEstimatedEndtime() {
        return estimatedEndtime;
    }

    public void setEstimatedEndtime(Long estimatedEndtime) {
        this.estimatedEndtime = estimatedEndtime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /**
     * 开始时间 for the CSV export; "" when not set.
     */
    public String getStartTimeStr() {
        return startTime == null ? "" : TimeUtils.formatYMDHMSTime(startTime);
    }

    /**
     * 结束时间 for the CSV export; "" when not set.
     */
    public String getEndTimeStr() {
        return endTime == null ? "" : TimeUtils.formatYMDHMSTime(endTime);
    }

    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    public Integer getIsComment() {
        return isComment;
    }

    public void setIsComment(Integer isComment) {
        this.isComment = isComment;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(Long commentTime) {
        this.commentTime = commentTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * copy2Submmit ignores this value and stamps the new entity with the current time.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    /**
     * Neither builder copies updateTime to an entity.
     */
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getIsAppoint() {
        return isAppoint;
    }

    public void setIsAppoint(Integer isAppoint) {
        this.isAppoint = isAppoint;
    }

    public Integer getIsBespoke() {
        return isBespoke;
    }

    public void setIsBespoke(Integer isBespoke) {
        this.isBespoke = isBespoke;
    }
}
