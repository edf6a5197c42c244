/*
 * Converts an accept-expire event into a call that removes the quote result, keyed by the quote
 * request ID and the event date. An RFQException from the quotes manager is logged at info level
 * and swallowed, so it never reaches the caller of processEvent; other runtime exceptions still
 * propagate.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.RFQException;
import com.norvidor.client.arch.quotes.events.external.QuoteAcceptExpireReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuoteAcceptExpireReceivedHandler extends GenericEventHandler {
	private final QuotesManager rfqManager;
	private final static Log log = LogFactory.getLog(QuoteAcceptExpireReceivedHandler.class);

	public QuoteAcceptExpireReceivedHandler(QuotesManager rfqManager) {
		this.rfqManager = rfqManager;
	}

	@Override
	public void processEvent(GenericEvent evt) {
		// The cast throws ClassCastException if another event type is routed here, before anything
		// is logged.
		QuoteAcceptExpireReceivedEvent event = (QuoteAcceptExpireReceivedEvent) evt;
		log.info("processEvent() : " + event);
		try {
			rfqManager.applyQuoteResultRemovedReceived(event.getQuoteReqID(), event.getEventDate());
		}
		catch(RFQException e) {
			// Only the exception message is logged, not the stack trace, and processing ends
			// normally.
			log.info(e.getMessage());
		}
	}
}
