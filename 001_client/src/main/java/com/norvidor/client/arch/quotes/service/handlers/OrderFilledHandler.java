/*
 * Receives fill events and passes on to the quotes manager only the fills whose trade order
 * carries a secondary order ID; every other fill is logged at debug level and then ignored. The
 * manager is given at construction and never replaced, so each call goes to the same instance.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.FillEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderFilledHandler extends GenericEventHandler {
	private final static Log log = LogFactory.getLog(OrderFilledHandler.class);

	private final QuotesManager quotesManager;

	public OrderFilledHandler(QuotesManager quotesManager) {
		this.quotesManager = quotesManager;
	}

	@Override
	public void processEvent(GenericEvent event) {
		// The cast throws ClassCastException if any event other than a FillEvent is routed to this
		// handler.
		Fill fill = ((FillEvent) event).getFill();
		// Checking the level first avoids building the concatenated message, and walking from the
		// fill to its trade order status, when debug output is off.
		if(log.isDebugEnabled()) {
			log.debug("OrderFilledHandler:" + fill.getOrderID() +"-"+ fill.getTradeOrder().getStatus().toString());
		}
		// A non-null secondary order ID marks the fill as part of an RFQ order, as the debug
		// message says; a null ID ends processing without action.
		if(fill.getTradeOrder().getSecondaryOrderId() != null) {
			if(log.isDebugEnabled()) {
				log.debug("Processing RFQ order event.");
			}
			quotesManager.applyOrderFilledHandler(fill);
		}
	}
}
