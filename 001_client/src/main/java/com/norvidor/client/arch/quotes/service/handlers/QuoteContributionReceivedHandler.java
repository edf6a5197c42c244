/*
 * Passes the quote carried by a contribution event to the quotes manager. The event is logged
 * before the cast, so a wrongly routed event still appears in the log before a ClassCastException
 * is thrown. An RFQException from the manager is logged at info level and swallowed.
 */
package com.norvidor.client.arch.quotes.service.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.RFQException;
import com.norvidor.client.arch.quotes.events.external.QuoteContributionReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuoteContributionReceivedHandler extends GenericEventHandler {
	private final static Log log = LogFactory.getLog(QuoteContributionReceivedHandler.class);

	private final QuotesManager rfqManager;

	public QuoteContributionReceivedHandler(QuotesManager rfqManager) {
		this.rfqManager = rfqManager;
	}

	@Override
	public void processEvent(GenericEvent event) {
		log.info("processEvent() : " + event);
		QuoteContributionReceivedEvent quoteReceivedEvent = (QuoteContributionReceivedEvent)event;
		try {
			// The whole quote object goes to the manager, not just identifiers, unlike the accept
			// and reject entry handlers.
			rfqManager.applyQuoteContributionReceived(quoteReceivedEvent.getQuote() );
		}
		catch(RFQException e) {
			// Only the message is kept and the exception stops here.
			log.info(e.getMessage());
		}

	}

}
