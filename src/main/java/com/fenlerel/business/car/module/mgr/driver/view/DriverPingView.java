/*
 * Serializable holder for a single TravelView, exposed through getTravel and setTravel but stored
 * in a field named Travel.
 */
package com.fenlerel.business.car.module.mgr.driver.view;

import com.fenlerel.business.car.module.mgr.travel.view.TravelView;

import java.io.Serializable;

public class DriverPingView implements Serializable {
	private static final long serialVersionUID = 1L;
	// 行程信息
	private TravelView Travel;

	public TravelView getTravel() {
		return Travel;
	}

	public void setTravel(TravelView travel) {
		Travel = travel;
	}

}
