/*
 * Reports the rejection of an order placed on a quote by passing the order's ClOrdID and the
 * rejection message to the quotes manager. The event is logged before the cast, so a misrouted
 * event is recorded first. Nothing is caught, so manager exceptions propagate.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.events.external.QuotedOrderRejectReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuotedOrderRejectReceivedHandler extends GenericEventHandler {
	private final static Log log = LogFactory.getLog(QuotedOrderRejectReceivedHandler.class);

	private final QuotesManager rfqManager;

	public QuotedOrderRejectReceivedHandler(QuotesManager rfqManager) {
		this.rfqManager = rfqManager;
	}

	@Override
	public void processEvent(GenericEvent event) {
		log.info("processEvent() : " + event);
		// A ClassCastException here comes after the event has already been logged.
		QuotedOrderRejectReceivedEvent quotedOrderRejectReceivedEvent = (QuotedOrderRejectReceivedEvent)event;
		// The order is identified by ClOrdID rather than by a quote or request ID.
		rfqManager.applyQuotedOrderRejectReceived(quotedOrderRejectReceivedEvent.getClOrdID(),
				quotedOrderRejectReceivedEvent.getMessage());
	}

}
