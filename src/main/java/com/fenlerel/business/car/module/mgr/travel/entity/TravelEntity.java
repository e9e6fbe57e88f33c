/*
 * Maps one trip row of t_travel. Besides the ids of the passenger, department, driver, car and
 * vehicle type, it keeps their names, phone numbers and other display fields as plain columns. A
 * trip can therefore be shown from this row alone, and those values stay as stored even if the
 * source rows change later. The remaining fields cover the route, how many people ride, planned
 * and actual times, the trip state and the passenger's rating.
 */
package com.fenlerel.business.car.module.mgr.travel.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A trip. Passenger, driver, car and department data are copied in when the trip is made or
 * taken. Coordinates are degrees scaled by GeoUtilEx.SCALE, distance is in metres, score is the
 * rating times 100, and nstatus follows DispatchStateEnum (-1 cancelled).
 */
@Entity
@Table(name = "t_travel")
public class TravelEntity extends AutoIdEntity {
    /**
     * headImg here is the passenger's picture and uses the same column name as in t_passenger.
     */
    private Long passengerId;       //乘客id
    private String passengerName;   //乘客姓名
    private String passengerTelephone; //乘客手机号
    private String headImg;         //乘客头像
    /**
     * departmentName is a copy kept beside departmentId, and nothing in this class ties the two,
     * so whoever sets one must set the other.
     */
    private Long departmentId;      //部门id
    private String departmentName;  //部门名称
    private Long driverId;          //司机id
    private String driverName;      //司机姓名
    /**
     * driverIdentity holds the driver's identity-card number as text of up to 64 characters.
     */
    private String driverIdentity;  //司机身份证号
    private String driverTelephone; //司机手机号
    /**
     * carId and plateNumber describe the car used for this trip; plateNumber is up to 64
     * characters.
     */
    private Long carId;             //车辆id
    private String plateNumber;     //车牌号
    /**
     * vehicleType is an id (Long) and vehicleTypename is its name; vehicleBrand is text of up to
     * 128 characters.
     */
    private Long vehicleType;       //车型id
    private String vehicleTypename; //车型名称
    private String vehicleBrand;    //车辆品牌
    /**
     * Addresses allow up to 500 characters, far more than the name fields.
     */
    private String startAddress;    //出发地
    /**
     * Coordinates are whole numbers, so they store and compare exactly. To show them, divide by
     * GeoUtilEx.SCALE as a double, as DriverLocationView.copy2View does for track points. Latitude
     * comes before longitude in each pair.
     */
    private Long startLat;          //出发地纬度
    private Long startLng;          //出发地经度
    private String endAddress;      //目的地
    private Long endLat;            //目的地纬度
    private Long endLng;            //目的地经度
    /**
     * customerCount is a head count, separate from passengerId, which names one person.
     */
    private Integer customerCount;  //乘车人数
    private Long distance;          //行驶距离（米）
    /**
     * bookTime is when the car is wanted and estimatedEndtime when the trip should end; startTime
     * and endTime record what actually happened. All are Long values whose unit is not set in this
     * class.
     */
    private Long bookTime;          //预约用车时间
    private Long estimatedEndtime;  //预计结束时间
    private Long startTime;         //开始时间
    private Long endTime;           //结束时间
    /**
     * nstatus here is the trip state, unlike nstatus in t_passenger, which is a data status.
     */
    private Integer nstatus;        //行程状态
    /**
     * isComment is an Integer flag rather than a boolean. With comment, score and commentTime it
     * records the passenger's rating.
     */
    private Integer isComment;      //是否已评价
    private String comment;         //评价内容
    /**
     * score keeps two decimal places in an integer: a rating of 4.5 is stored as 450 and 5 as 500.
     * Reading it back needs division by 100.0, because integer division by 100 turns 450 into 4.
     */
    private Integer score;          //评分（乘以100）
    private Long commentTime;       //评价时间
    /**
     * createTime and updateTime belong to the row itself, separate from the trip's startTime and
     * endTime.
     */
    private Long createTime;        //创建时间
    private Long updateTime;        //更新时间
    
    
    @Column(name = "passenger_id",length=20)
    public Long getPassengerId() {
        return passengerId;
    }
    public void setPassengerId(Long passengerId) {
        this.passengerId = passengerId;
    }
    @Column(name = "passenger_name",length=64)
    public String getPassengerName() {
        return passengerName;
    }
    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }
    @Column(name = "passenger_telephone",length=32)
    public String getPassengerTelephone() {
        return passengerTelephone;
    }
    public void setPassengerTelephone(String passengerTelephone) {
        this.passengerTelephone = passengerTelephone;
    }
    @Column(name = "head_img",length=255)
    public String getHeadImg() {
        return headImg;
    }
    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
    @Column(name = "department_id",length=20)
    public Long getDepartmentId() {
        return departmentId;
    }
    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }
    @Column(name = "department_name",length=64)
    public String getDepartmentName() {
        return departmentName;
    }
    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }
    @Column(name = "driver_id",length=20)
    public Long getDriverId() {
        return driverId;
    }
    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }
    @Column(name = "driver_name",length=64)
    public String getDriverName() {
        return driverName;
    }
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
    @Column(name = "driver_identity",length=64)
    public String getDriverIdentity() {
        return driverIdentity;
    }
    public void setDriverIdentity(String driverIdentity) {
        this.driverIdentity = driverIdentity;
    }
    @Column(name = "driver_telephone",length=32)
    public String getDriverTelephone() {
        return driverTelephone;
    }
    public void setDriverTelephone(String driverTelephone) {
        this.driverTelephone = driverTelephone;
    }
    @Column(name = "car_id",length=20)
    public Long getCarId() {
        return carId;
    }
    public void setCarId(Long carId) {
        this.carId = carId;
    }
    @Column(name = "plate_number",length=64)
    public String getPlateNumber() {
        return plateNumber;
    }
    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }
    @Column(name = "vehicle_type",length=20)
    public Long getVehicleType() {
        return vehicleType;
    }
    public void setVehicleType(Long vehicleType) {
        this.vehicleType = vehicleType;
    }
    @Column(name = "vehicle_typename",length=64)
    public String getVehicleTypename() {
        return vehicleTypename;
    }
    public void setVehicleTypename(String vehicleTypename) {
        this.vehicleTypename = vehicleTypename;
    }
    @Column(name = "vehicle_brand",length=128)
    public String getVehicleBrand() {
        return vehicleBrand;
    }
    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }
    @Column(name = "start_address",length=500)
    public String getStartAddress() {
        return startAddress;
    }
    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }
    /**
     * Coordinates are signed Long values, so south and west positions are simply negative.
     */
    @Column(name = "start_lat",length=20)
    public Long getStartLat() {
        return startLat;
    }
    public void setStartLat(Long startLat) {
        this.startLat = startLat;
    }
    @Column(name = "start_lng",length=20)
    public Long getStartLng() {
        return startLng;
    }
    public void setStartLng(Long startLng) {
        this.startLng = startLng;
    }
    @Column(name = "end_address",length=500)
    public String getEndAddress() {
        return endAddress;
    }
    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }
    @Column(name = "end_lat",length=20)
    public Long getEndLat() {
        return endLat;
    }
    public void setEndLat(Long endLat) {
        this.endLat = endLat;
    }
    @Column(name = "end_lng",length=20)
    public Long getEndLng() {
        return endLng;
    }
    public void setEndLng(Long endLng) {
        this.endLng = endLng;
    }
    @Column(name = "customer_count",length=20)
    public Integer getCustomerCount() {
        return customerCount;
    }
    public void setCustomerCount(Integer customerCount) {
        this.customerCount = customerCount;
    }
    @Column(name = "distance",length=20)
    public Long getDistance() {
        return distance;
    }
    public void setDistance(Long distance) {
        this.distance = distance;
    }
    @Column(name = "book_time",length=20)
    public Long getBookTime() {
        return bookTime;
    }
    public void setBookTime(Long bookTime) {
        this.bookTime = bookTime;
    }
    @Column(name = "estimated_endtime",length=20)
    public Long getEstimatedEndtime() {
        return estimatedEndtime;
    }
    public void setEstimatedEndtime(Long estimatedEndtime) {
        this.estimatedEndtime = estimatedEndtime;
    }
    @Column(name = "start_time",length=20)
    public Long getStartTime() {
        return startTime;
    }
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
    @Column(name = "end_time",length=20)
    public Long getEndTime() {
        return endTime;
    }
    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
    @Column(name = "nstatus",length=20)
    public Integer getNstatus() {
        return nstatus;
    }
    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }
    @Column(name = "is_comment",length=20)
    public Integer getIsComment() {
        return isComment;
    }
    public void setIsComment(Integer isComment) {
        this.isComment = isComment;
    }
    @Column(name = "comment",length=500)
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    /**
     * score is an Integer, so an unrated trip can leave it null rather than 0.
     */
    @Column(name = "score",length=20)
    public Integer getScore() {
        return score;
    }
    public void setScore(Integer score) {
        this.score = score;
    }
    @Column(name = "comment_time",length=20)
    public Long getCommentTime() {
        return commentTime;
    }
    public void setCommentTime(Long commentTime) {
        this.commentTime = commentTime;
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
