package com.norvidor.client.services.orders.handlers;

import com.norvidor.client.arch.common.order.BlockTradeOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.OrderResponseEvent;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles order updates. Not new orders. 
 * Just put the order updated at the DB
 *
 */
public class OrderUpdatedHandler extends OrderHandler {
	
	private static final Log log = LogFactory.getLog(OrderUpdatedHandler.class);
	
	public OrderUpdatedHandler(OrderManager om) {
		super(om);
	}
	
	@Override
	public void processEvent(GenericEvent event) {
		log.debug("Processing : " + event);
		OrderResponseEvent ore = (OrderResponseEvent)event;		
		Iterator<TradeOrder> ids = ore.getOrders().iterator();
		while (ids.hasNext()) {
			TradeOrder order = ids.next();
			// Non-block orders are always stored.
			if (!(order instanceof BlockTradeOrder)) {
				orderManager.putOrder(order);
			} else {
				// Block trades are stored only when they are flagged to show in the order view.
				if (((BlockTradeOrder) order).isShowInOrderView()) {
					orderManager.putOrder(order);
				} else {
					// a hidden block trade stops processing of the remaining orders
					break;
				}
			}
			
		}
	}
}
