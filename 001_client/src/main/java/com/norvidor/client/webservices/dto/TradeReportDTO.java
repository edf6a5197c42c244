/*
 * Serializable wrapper around a list of TradeReportItem entries; the list is null until setItems
 * runs and is then kept by reference, not copied.
 */
package com.norvidor.client.webservices.dto;

import java.io.Serializable;
import java.util.List;

public class TradeReportDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private List<TradeReportItem> items;

	public List<TradeReportItem> getItems() {
		return items;
	}

	public void setItems(List<TradeReportItem> items) {
		this.items = items;
	}

}
