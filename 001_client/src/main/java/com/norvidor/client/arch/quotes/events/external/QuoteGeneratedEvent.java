/*
 * Mutable event wrapping a generated quote entry; unlike the timestamped events here it holds no
 * date, and setQuote can replace the entry.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.arch.quotes.QuoteEntry;
import com.norvidor.client.events.GenericEvent;

public class QuoteGeneratedEvent extends GenericEvent {

	private QuoteEntry quote;
	
	public QuoteGeneratedEvent(QuoteEntry quote)
	{
		this.quote = quote;
	}

	public QuoteEntry getQuote() {
		return quote;
	}

	public void setQuote(QuoteEntry quote) {
		this.quote = quote;
	}
	
}
