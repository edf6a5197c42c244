/*
 * Carries one trade order with market as segment id and a username; the implicit super() gives it
 * GenericEvent's placeholder source.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.GenericEvent;

public class AddOrderEvent extends GenericEvent {

	private static final long serialVersionUID = -423954323612186764L;

	private TradeOrder order;

	public AddOrderEvent(TradeOrder order, String market, String username) {
		setSegmentId(market);
		setUsername(username);
		this.order = order;
	}

	public TradeOrder getTradeOrder() {
		return order;
	}

}
