/*
 * Reports an accepted quote entry to the quotes manager by its quote ID alone. The event is logged
 * before the cast, so a misrouted event is recorded before a ClassCastException is thrown. An
 * RFQException raised by the manager is logged at info level and not rethrown.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.RFQException;
import com.norvidor.client.arch.quotes.events.external.QuoteEntryAcceptReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuoteEntryAcceptReceivedHandler extends GenericEventHandler {
	private final static Log log = LogFactory.getLog(QuoteEntryAcceptReceivedHandler.class);

	private final QuotesManager rfqManager;

	public QuoteEntryAcceptReceivedHandler(QuotesManager rfqManager) {
		this.rfqManager = rfqManager;
	}

	@Override
	public void processEvent(GenericEvent event) {
		log.info("processEvent() : " + event);
		QuoteEntryAcceptReceivedEvent quoteEntryAcceptReceivedEvent = (QuoteEntryAcceptReceivedEvent)event;
		try {
			// Only the quote ID is passed; no request ID or quantity is taken from this event.
			rfqManager.applyQuoteEntryAcceptReceived(quoteEntryAcceptReceivedEvent.getQuoteID());
		}
		catch(RFQException e) {
			// A failed update is logged with its message only and processing returns normally.
			log.info(e.getMessage());
		}
	}

}
