/*
 * Carries a list of cancel orders with market as segment id and username; the list is kept by
 * reference and can be replaced through setOrders.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.order.CancelTradeOrder;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

public class OutOrderEvent extends GenericEvent {

	private static final long serialVersionUID = 8342010265131273136L;

	private List<CancelTradeOrder> orders;
	
	public OutOrderEvent(List<CancelTradeOrder> orders, String market, String username) {
		setSegmentId(market);
		setUsername(username);
		this.orders = orders;
	}

	public List<CancelTradeOrder> getOrders() {
		return orders;
	}
	
	public void setOrders(List<CancelTradeOrder> orders) {
		this.orders = orders;
	}
	
	
	
}
