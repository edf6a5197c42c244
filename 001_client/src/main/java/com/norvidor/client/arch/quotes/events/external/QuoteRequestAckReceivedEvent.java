package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

/**
 * The server acknowledged a quote request; the request carried is already marked ACKED.
 */
public class QuoteRequestAckReceivedEvent extends GenericEvent {

	private final QuoteRequest quoteRequest;

	public QuoteRequestAckReceivedEvent(QuoteRequest quoteRequest)
	{
		this.quoteRequest = quoteRequest;
	}

	public QuoteRequest getQuoteRequest() {
		return quoteRequest;
	}
}
