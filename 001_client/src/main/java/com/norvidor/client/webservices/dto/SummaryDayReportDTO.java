/*
 * Serializable report for one day, holding a date and a list of SummaryDayItem entries; the no-arg
 * constructor fills both, so addItem works at once.
 */
package com.norvidor.client.webservices.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SummaryDayReportDTO implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private Date date;
	private List<SummaryDayItem> items;
	
	public SummaryDayReportDTO() {
		// Defaults to the moment of construction until setDate replaces it.
		this.date = new Date();
		this.items = new ArrayList<>();
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public List<SummaryDayItem> getItems() {
		return items;
	}

	public void setItems(List<SummaryDayItem> items) {
		this.items = items;
	}
	
	/**
	 * Appends to whatever list is current, so after setItems it writes into the caller's list, and
	 * after setItems(null) it throws NullPointerException.
	 */
	public void addItem(SummaryDayItem item){
		this.items.add(item);
	}
}
