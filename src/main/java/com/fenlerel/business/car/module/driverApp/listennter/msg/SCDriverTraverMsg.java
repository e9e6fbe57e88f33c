package com.fenlerel.business.car.module.driverApp.listennter.msg;

import com.fenlerel.business.car.common.utils.GeoUtilEx;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;

/**
 * 给司机推送的行程（抢单/派单），事件 sc_travel_msg
 */
public class SCDriverTraverMsg extends SCMsg {

    //乘客相关
    private Long passengerId;
    private String headImg;
    private String passengerName;
    private String passengerTelephone;
    private Long departmentId;
    private String departmentName;

    //行程相关
    private Long travelId;
    private String startAddress;
    private Double startLat;
    private Double startLng;
    private String endAddress;
    private Double endLat;
    private Double endLng;
    private Long distance;
    private Integer customerCount;

    //0 抢单 1 派单 2 强制分配
    private Integer fetchType;


    /**
     * 拷贝行程信息
     * @param info
     */
    public void copyTravelInfo(TravelEntity info){
        if(info == null){
            return;
        }

        travelId = info.getId();
        startAddress = info.getStartAddress();
        startLat = info.getStartLat()==null?null:info.getStartLat()*1.0/(GeoUtilEx.SCALE*1.0);
        startLng = info.getStartLng()==null?null:info.getStartLng()*1.0/(GeoUtilEx.SCALE*1.0);
        endAddress = info.getEndAddress();
        endLat = info.getEndLat()==null?null:info.getEndLat()*1.0/(GeoUtilEx.SCALE*1.0);
        endLng = info.getEndLng()==null?null:info.getEndLng()*1.0/(GeoUtilEx.SCALE*1.0);
        distance = info.getDistance();
        customerCount = info.getCustomerCount();

        passengerId = info.getPassengerId();
        headImg = info.getHeadImg();
        passengerName = info.getPassengerName();
        passengerTelephone = info.getPassengerTelephone();
        departmentId = info.getDepartmentId();
        departmentName = info.getDepartmentName();
    }



    public Long getPassengerId() {
        return passengerId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public String getPassengerTelephone() {
        return passengerTelephone;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public Long getTravelId() {
        return travelId;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public Double getStartLat() {
        return startLat;
    }

    public Double getStartLng() {
        return startLng;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public Double getEndLat() {
        return endLat;
    }

    public Double getEndLng() {
        return endLng;
    }

    public Long getDistance() {
        return distance;
    }

    public Integer getCustomerCount() {
        return customerCount;
    }

    public Integer getFetchType() {
        return fetchType;
    }

    public void setFetchType(Integer fetchType) {
        this.fetchType = fetchType;
    }
}
