/*
 * Immutable event carrying the request identifier and timestamp of an expired quote acceptance;
 * both values are fixed at construction and only read back.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuoteAcceptExpireReceivedEvent extends GenericEvent {

	private final String quoteReqID;
	private final Date eventDate;
	
	public QuoteAcceptExpireReceivedEvent(String quoteReqID, Date eventDate) {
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
