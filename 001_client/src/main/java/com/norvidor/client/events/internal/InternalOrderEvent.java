/*
 * Carries a copy of a TradeOrder.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.GenericEvent;

public class InternalOrderEvent extends GenericEvent {

	private TradeOrder order;
	
	public InternalOrderEvent(TradeOrder order){
		// Stores a clone rather than the caller's reference. A null order throws
		// NullPointerException.
		this.order = (TradeOrder) order.clone();
	}
	
	public TradeOrder getOrder() {
		return order;
	}
}
