/*
 * Wraps a trade order by handing it to the OrderResponseEvent constructor, adding no state of its
 * own.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.internal.OrderResponseEvent;

public class OrderUpdateEvent extends OrderResponseEvent {

	private static final long serialVersionUID = -1134962537138327333L;

	public OrderUpdateEvent(TradeOrder to) {
		super(to);
	}

}
