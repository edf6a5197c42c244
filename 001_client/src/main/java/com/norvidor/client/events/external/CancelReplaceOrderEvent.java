/*
 * Carries a replacement order together with the order it replaces, plus market as segment id and
 * username; both orders can be swapped through setters.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.GenericEvent;

public class CancelReplaceOrderEvent extends GenericEvent {

	private TradeOrder newOrder;
	/**
	 * Transient, so Java serialization drops it and a deserialized event returns null here while
	 * newOrder survives.
	 */
	private transient TradeOrder orderToReplace;

	public CancelReplaceOrderEvent(TradeOrder newOrder, TradeOrder orderToReplace, String market, String username) {
		setSegmentId(market);
		setUsername(username);
		this.newOrder = newOrder;
		this.orderToReplace = orderToReplace;
	}

	public TradeOrder getNewOrder() {
		return newOrder;
	}

	public void setNewOrder(TradeOrder newOrder) {
		this.newOrder = newOrder;
	}

	public TradeOrder getOrderToReplace() {
		return orderToReplace;
	}

	public void setOrderToReplace(TradeOrder orderToReplace) {
		this.orderToReplace = orderToReplace;
	}

}
