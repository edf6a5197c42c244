/*
 * Turns a pass event into a call that records a passed quote result for the quote request ID
 * carried by the event. An RFQException from the quotes manager is logged at info level and not
 * rethrown. Any other runtime exception reaches the caller.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.RFQException;
import com.norvidor.client.arch.quotes.events.external.QuotePassReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuotePassReceivedHandler extends GenericEventHandler {
	private final QuotesManager rfqManager;
	private final static Log log = LogFactory.getLog(QuotePassReceivedHandler.class);

	public QuotePassReceivedHandler(QuotesManager rfqManager) {
		this.rfqManager = rfqManager;
	}

	@Override
	public void processEvent(GenericEvent evt) {
		// The cast comes before logging, so a misrouted event throws ClassCastException without
		// being logged.
		QuotePassReceivedEvent event = (QuotePassReceivedEvent) evt;
		log.info("processEvent() : " + event);
		try {
			rfqManager.applyQuoteResultPassReceived(event.getQuoteReqID());
		}
		catch(RFQException e) {
			// Only the message is logged, without the stack trace.
			log.info(e.getMessage());
		}
	}
}
