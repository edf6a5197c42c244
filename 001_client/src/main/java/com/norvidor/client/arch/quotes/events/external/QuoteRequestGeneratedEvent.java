/*
 * Mutable event wrapping a generated quote request; the constructor stores the request as given
 * and setQuoteRequest can later replace it.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

public class QuoteRequestGeneratedEvent extends GenericEvent {

	private QuoteRequest quoteRequest;
	
	public QuoteRequestGeneratedEvent(QuoteRequest rfq)
	{
		this.quoteRequest = rfq;
	}

	public QuoteRequest getQuoteRequest() {
		return quoteRequest;
	}

	public void setQuoteRequest(QuoteRequest rfq) {
		this.quoteRequest = rfq;
	}
	
}
