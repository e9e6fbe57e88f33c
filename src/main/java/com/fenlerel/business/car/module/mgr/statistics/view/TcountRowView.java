/*
 * One chart point of trip totals, matching the travel count, driving time and distance kept by
 * DriverStatisticsEntity. Every field starts at zero, so a point that is never set reads 0 rather
 * than null.
 */
package com.fenlerel.business.car.module.mgr.statistics.view;

public class TcountRowView {
	
	private Integer travelCount = 0;
	
	private Long driverTime = 0l;
	
	private Long distance = 0l;

	public Integer getTravelCount() {
		return travelCount;
	}

	public void setTravelCount(Integer travelCount) {
		this.travelCount = travelCount;
	}

	public Long getDriverTime() {
		return driverTime;
	}

	public void setDriverTime(Long driverTime) {
		this.driverTime = driverTime;
	}

	public Long getDistance() {
		return distance;
	}

	public void setDistance(Long distance) {
		this.distance = distance;
	}
	
	
	
}
