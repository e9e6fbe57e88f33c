/*
 * Chart data holder that pairs an abscissa list of Integer x-axis values with an ordinate list of
 * TcountRowView totals; the setters store the lists as given.
 */
package com.fenlerel.business.car.module.mgr.statistics.view;

import java.io.Serializable;
import java.util.List;

public class StatisticsRowView implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private List<Integer> abscissa;
	
	private List<TcountRowView> ordinate;

	public List<Integer> getAbscissa() {
		return abscissa;
	}

	public void setAbscissa(List<Integer> abscissa) {
		this.abscissa = abscissa;
	}

	public List<TcountRowView> getOrdinate() {
		return ordinate;
	}

	public void setOrdinate(List<TcountRowView> ordinate) {
		this.ordinate = ordinate;
	}
	
}
