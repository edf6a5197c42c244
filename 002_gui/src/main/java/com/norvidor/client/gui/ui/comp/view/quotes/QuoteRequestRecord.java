/*
 * Wraps one QuoteRequest as a table row object; the wrapped request is fixed at construction and
 * never replaced.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.quotes.QuoteRequest;

public class QuoteRequestRecord {
	private final QuoteRequest quoteRequest;

	public QuoteRequestRecord(QuoteRequest quoteRequest) {
		this.quoteRequest = quoteRequest;
	}

	public QuoteRequest getQuoteRequest() {
		return quoteRequest;
	}

}
