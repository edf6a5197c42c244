/*
 * Stores every order carried by an OrderResponseEvent in the OrderManager.
 */
package com.norvidor.client.services.orders.handlers;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.OrderResponseEvent;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.util.Iterator;

/**
 * Handles new orders alone. Not updates. 
 * Just put the new order at the DB
 *
 */
public class OrderAddedHandler extends OrderHandler {
	
	public OrderAddedHandler(OrderManager om) {
		super(om);
	}

	@Override
	public void processEvent(GenericEvent event) {
		OrderResponseEvent ore = (OrderResponseEvent)event;		
		Iterator<TradeOrder> ids = ore.getOrders().iterator();
		while (ids.hasNext()) {
			TradeOrder order = ids.next();
			// Each order goes to putOrder one at a time, in the collection's iteration order; an
			// empty collection changes nothing.
			orderManager.putOrder(order);
		}
	}
}
