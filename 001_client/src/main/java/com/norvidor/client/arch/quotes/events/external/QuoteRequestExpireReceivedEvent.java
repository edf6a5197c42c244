/*
 * Immutable event marking the expiry of a quote request, holding that request's identifier and the
 * timestamp, both assigned once and exposed only through getters.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuoteRequestExpireReceivedEvent extends GenericEvent {

	private final String quoteReqID;
	private final Date eventDate;
	
	public QuoteRequestExpireReceivedEvent(String quoteReqID, Date eventDate) {
		super();
		this.quoteReqID = quoteReqID;
		this.eventDate = eventDate;
	}

	public String getQuoteReqID() {
		return quoteReqID;
	}

	public Date getEventDate() {
		return eventDate;
	}
	
}
