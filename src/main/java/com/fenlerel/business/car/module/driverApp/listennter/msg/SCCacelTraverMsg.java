/*
 * Server-to-driver payload for a cancelled trip, carrying passenger details plus trip endpoints,
 * distance and passenger count. copyTravelInfo fills both groups from a TravelEntity and turns the
 * stored scaled-integer coordinates back into decimal values by dividing by GeoUtilEx.SCALE.
 * copyPassengerInfo then overwrites the passenger group from a Passenger4UserEntity. Both methods
 * write the same passenger fields, so whichever runs last wins. The remaining members are plain
 * accessors.
 */
package com.fenlerel.business.car.module.driverApp.listennter.msg;

import com.fenlerel.business.car.common.utils.GeoUtilEx;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;

public class SCCacelTraverMsg extends SCMsg {

    //乘客相关
    private Long passengerId;
    private String headImg;
    private String passengerName;
    private String passengerTelephone;
    private Long departmentId;
    /**
     * Only copyTravelInfo sets departmentName; copyPassengerInfo has no source for it and leaves
     * it as it was.
     */
    private String departmentName;

    //行程相关
    private Long travelId;
    private String startAddress;
    /**
     * Coordinates are held as decimal Doubles already divided by GeoUtilEx.SCALE, and are null
     * when the entity had no value.
     */
    private Double startLat;
    private Double startLng;
    private String endAddress;
    private Double endLat;
    private Double endLng;
    /**
     * Copied as-is from TravelEntity with no unit conversion.
     */
    private Long distance;
    private Integer customerCount;


    /**
     * 拷贝行程信息
     * @param info
     */
    public void copyTravelInfo(TravelEntity info){
        // A null entity leaves every field unchanged rather than clearing it.
        if(info == null){
            return;
        }

        travelId = info.getId();
        startAddress = info.getStartAddress();
        // Checked for null before unboxing, so a missing coordinate stays null instead of
        // throwing. The *1.0 factors force floating-point division: if SCALE were 1000000, a
        // stored 30123456 would become 30.123456.
        startLat = info.getStartLat()==null?null:info.getStartLat()*1.0/(GeoUtilEx.SCALE*1.0);
        startLng = info.getStartLng()==null?null:info.getStartLng()*1.0/(GeoUtilEx.SCALE*1.0);
        endAddress = info.getEndAddress();
        endLat = info.getEndLat()==null?null:info.getEndLat()*1.0/(GeoUtilEx.SCALE*1.0);
        endLng = info.getEndLng()==null?null:info.getEndLng()*1.0/(GeoUtilEx.SCALE*1.0);
        distance = info.getDistance();
        customerCount = info.getCustomerCount();

        // The trip also carries passenger data, so these fields are filled here and a later
        // copyPassengerInfo call replaces them with the user record's values.
        passengerId = info.getPassengerId();
        headImg = info.getHeadImg();
        passengerName = info.getPassengerName();
        passengerTelephone = info.getPassengerTelephone();
        departmentId = info.getDepartmentId();
        departmentName = info.getDepartmentName();
    }

    /**
     * 拷贝乘客信息
     * @param user
     */
    public void copyPassengerInfo(Passenger4UserEntity user){
        // A null user is ignored, which keeps whatever copyTravelInfo already set.
        if(user == null) {
            return;
        }

        passengerId = user.getId();
        headImg = user.getHeadImg();
        // The user's plain name and telephone getters map into the passenger-prefixed fields.
        passengerName = user.getName();
        passengerTelephone = user.getTelephone();
        departmentId = user.getDepartmentId();
    }



    public Long getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(Long passengerId) {
        this.passengerId = passengerId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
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

    public Long getTravelId() {
        return travelId;
    }

    public void setTravelId(Long travelId) {
        this.travelId = travelId;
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

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public Integer getCustomerCount() {
        return customerCount;
    }

    public void setCustomerCount(Integer customerCount) {
        this.customerCount = customerCount;
    }
}
