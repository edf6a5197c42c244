/*
 * Forwards a request-expire event to the quotes manager with the quote request ID and the event
 * date. An RFQException from the manager is logged at info level and swallowed, so processEvent
 * returns normally. Other runtime exceptions are not caught and propagate.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.RFQException;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestExpireReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuoteRequestExpireReceivedHandler extends GenericEventHandler {
	private final QuotesManager rfqManager;
	private final static Log log = LogFactory.getLog(QuoteRequestExpireReceivedHandler.class);

	public QuoteRequestExpireReceivedHandler(QuotesManager rfqManager) {
		this.rfqManager = rfqManager;
	}

	@Override
	public void processEvent(GenericEvent evt) {
		// The cast comes before the log call, so a misrouted event throws ClassCastException
		// without appearing in the log.
		QuoteRequestExpireReceivedEvent event = (QuoteRequestExpireReceivedEvent) evt;
		log.info("processEvent() : " + event);
		try {
			rfqManager.applyQuoteRequestExpireReceived(event.getQuoteReqID(), event.getEventDate());
		}
		catch(RFQException e) {
			// The exception is reduced to its message and not rethrown.
			log.info(e.getMessage());
		}
	}
}
