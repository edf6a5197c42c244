/*
 * Mutable event for a rejected quote request, carrying the request identifier and an optional
 * message; it has no timestamp field.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.events.GenericEvent;

public class QuoteRequestRejectedReceivedEvent extends GenericEvent {

	private String quoteReqID;
	/**
	 * The constructor never sets this, so it stays null until setMessage is called.
	 */
	private String message;

	public QuoteRequestRejectedReceivedEvent(String quoteReqID) {
		super();
		this.quoteReqID = quoteReqID;
	}

	public String getQuoteReqID() {
		return quoteReqID;
	}

	public void setQuoteReqID(String quoteReqID) {
		this.quoteReqID = quoteReqID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
