/*
 * Hands the quote request carried by a request-received event to the quotes manager. Nothing is
 * caught here, so an exception from the manager propagates to the caller of processEvent.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuoteRequestReceivedHandler extends GenericEventHandler {
	private final QuotesManager rfqManager;
	private final static Log log = LogFactory.getLog(QuoteRequestReceivedHandler.class);

	public QuoteRequestReceivedHandler(QuotesManager rfqManager) {
		this.rfqManager = rfqManager;
	}

	@Override
	public void processEvent(GenericEvent evt) {
		// The cast throws ClassCastException before logging if another event type is routed here.
		QuoteRequestReceivedEvent event = (QuoteRequestReceivedEvent) evt;
		log.info("processEvent() : " + event);
		// The whole quote request object is forwarded, as in the ack handler.
		rfqManager.applyQuoteRequestReceived(event.getQuoteRequest());
	}
}
