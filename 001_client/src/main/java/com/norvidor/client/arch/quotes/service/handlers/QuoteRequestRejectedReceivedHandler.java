/*
 * Reports a rejected quote request to the quotes manager, passing the quote request ID and the
 * rejection message. Nothing is caught, so any exception thrown by the manager propagates to the
 * caller of processEvent.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestRejectedReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuoteRequestRejectedReceivedHandler extends GenericEventHandler {
	private final QuotesManager rfqManager;
	private final static Log log = LogFactory.getLog(QuoteRequestRejectedReceivedHandler.class);

	public QuoteRequestRejectedReceivedHandler(QuotesManager rfqManager) {
		this.rfqManager = rfqManager;
	}

	@Override
	public void processEvent(GenericEvent evt) {
		// A misrouted event fails this cast with ClassCastException before the log line runs.
		QuoteRequestRejectedReceivedEvent event = (QuoteRequestRejectedReceivedEvent) evt;
		log.info("processEvent() : " + event);
		// The request ID comes first and the message second; no quote ID is involved, unlike a
		// quote entry reject.
		rfqManager.applyQuoteRequestRejectedReceived(event.getQuoteReqID(), event.getMessage());
	}
}
