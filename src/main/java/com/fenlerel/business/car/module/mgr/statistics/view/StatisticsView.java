/*
 * Response shape for a driver's statistics: two StatisticsRowView series, nowrow and befrow,
 * alongside the DriverView they belong to, each exposed through a plain getter and setter.
 */
package com.fenlerel.business.car.module.mgr.statistics.view;

import com.fenlerel.business.car.module.mgr.driver.view.DriverView;

import java.io.Serializable;

public class StatisticsView implements Serializable {

	private StatisticsRowView nowrow;
	
	private StatisticsRowView befrow;
	
	private DriverView driver;

	public StatisticsRowView getNowrow() {
		return nowrow;
	}

	public void setNowrow(StatisticsRowView nowrow) {
		this.nowrow = nowrow;
	}

	public StatisticsRowView getBefrow() {
		return befrow;
	}

	public void setBefrow(StatisticsRowView befrow) {
		this.befrow = befrow;
	}

	public DriverView getDriver() {
		return driver;
	}

	public void setDriver(DriverView driver) {
		this.driver = driver;
	}
	
}
