/*
 * Mutable event wrapping a received quote request; the request is set in the constructor and can
 * be replaced later through setRfq.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

public class QuoteRequestReceivedEvent extends GenericEvent {

	private QuoteRequest quoteRequest;
	
	public QuoteRequestReceivedEvent(QuoteRequest rfq)
	{
		this.quoteRequest = rfq;
	}

	public QuoteRequest getQuoteRequest() {
		return quoteRequest;
	}

	public void setRfq(QuoteRequest rfq) {
		this.quoteRequest = rfq;
	}
	
}
