/*
 * Carries a batch of trade orders with market as segment id and username. The list is kept by
 * reference, so later changes to the caller's list show through getTradeOrders.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

public class MassiveAddOrderEvent extends GenericEvent {

	private static final long serialVersionUID = 2714575030523529057L;
	
	private List<TradeOrder> orders;
	
	public MassiveAddOrderEvent(List<TradeOrder> orders, String market, String username) {
		setSegmentId(market);
		setUsername(username);
		this.orders = orders;
	}

	public List<TradeOrder> getTradeOrders() {
		return orders;
	}
}
