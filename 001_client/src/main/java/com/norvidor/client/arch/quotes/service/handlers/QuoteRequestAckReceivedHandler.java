/*
 * Passes the acknowledged quote request from an ack event to the quotes manager. There is no try
 * block, so any exception thrown by the manager propagates to whoever called processEvent.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestAckReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuoteRequestAckReceivedHandler extends GenericEventHandler {
	private final QuotesManager rfqManager;
	private final static Log log = LogFactory.getLog(QuoteRequestAckReceivedHandler.class);

	public QuoteRequestAckReceivedHandler(QuotesManager rfqManager) {
		this.rfqManager = rfqManager;
	}

	@Override
	public void processEvent(GenericEvent evt) {
		// The cast comes before logging, so a misrouted event throws ClassCastException and is
		// never logged.
		QuoteRequestAckReceivedEvent event = (QuoteRequestAckReceivedEvent) evt;
		log.info("processEvent() : " + event);
		// The whole quote request object is forwarded, not only its ID.
		rfqManager.applyQuoteRequestAckReceived(event.getQuoteRequest());
	}
}
