/*
 * Carries one trade order given to the constructor; there is no setter, so getOrder returns that
 * same order.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.GenericEvent;

public class UnconfirmedOrderEvent extends GenericEvent {
	private TradeOrder order;
	
	public UnconfirmedOrderEvent(TradeOrder order) {
		this.order = order;
	}
	/**
	 * @return the order
	 */
	public TradeOrder getOrder() {
		return this.order;
	}
}
