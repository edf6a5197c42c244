/*
 * Forwards a quote-actioned event to the quotes manager with four values taken from the event:
 * quote ID, quote request ID, order quantity and quote type. An RFQException thrown by the manager
 * is logged at info level and not rethrown. Any other exception propagates.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.RFQException;
import com.norvidor.client.arch.quotes.events.external.QuoteActionedReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuoteActionedReceivedHandler extends GenericEventHandler {
	private final QuotesManager rfqManager;
	private final static Log log = LogFactory.getLog(QuoteActionedReceivedHandler.class);

	public QuoteActionedReceivedHandler(QuotesManager rfqManager) {
		this.rfqManager = rfqManager;
	}

	@Override
	public void processEvent(GenericEvent evt) {
		// A ClassCastException here means the event was routed to the wrong handler, and it is
		// thrown before the log line.
		QuoteActionedReceivedEvent event = (QuoteActionedReceivedEvent) evt;
		log.info("processEvent() : " + event);
		try {
			rfqManager.applyQuoteResultActionedReceived(event.getQuoteID(), event.getQuoteReqID(), event.getOrderQty(), event.getQuoteType());
		}
		catch(RFQException e) {
			// The RFQException is swallowed, so the dispatcher cannot tell that this update
			// failed.
			log.info(e.getMessage());
		}
	}
}
