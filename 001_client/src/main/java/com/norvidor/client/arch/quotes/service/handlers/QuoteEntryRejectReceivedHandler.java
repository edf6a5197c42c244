/*
 * Reports a rejected quote entry to the quotes manager, passing the quote request ID, the quote ID
 * and the rejection message in that order. The event is logged before the cast, so a misrouted
 * event is recorded before a ClassCastException is thrown. An RFQException from the manager is
 * logged at info level and swallowed.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.RFQException;
import com.norvidor.client.arch.quotes.events.external.QuoteEntryRejectReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuoteEntryRejectReceivedHandler extends GenericEventHandler {
	private final static Log log = LogFactory.getLog(QuoteEntryRejectReceivedHandler.class);

	private final QuotesManager rfqManager;

	public QuoteEntryRejectReceivedHandler(QuotesManager rfqManager) {
		this.rfqManager = rfqManager;
	}

	@Override
	public void processEvent(GenericEvent event) {
		log.info("processEvent() : " + event);
		QuoteEntryRejectReceivedEvent quoteEntryRejectReceivedEvent = (QuoteEntryRejectReceivedEvent)event;
		try {
			// The argument order is request ID, then quote ID, then message, which differs from
			// the accept handler, where only the quote ID is sent.
			rfqManager.applyQuoteEntryRejectReceived(quoteEntryRejectReceivedEvent.getQuoteReqID(),
					quoteEntryRejectReceivedEvent.getQuoteID(), quoteEntryRejectReceivedEvent.getMessage());
		}
		catch(RFQException e) {
			// The exception ends here; callers see a normal return even when the manager rejected
			// the update.
			log.info(e.getMessage());
		}
	}

}
