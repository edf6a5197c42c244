/*
 * Immutable event reporting a rejected quote entry, with the quote and request identifiers, a text
 * message and the timestamp, all fixed in the constructor.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuoteEntryRejectReceivedEvent extends GenericEvent {

	private final String quoteID;
	private final String quoteReqID;
	private final String message;
	private final Date eventDate;
	/**
	 * No argument is validated, so any of the four values may be null.
	 */
	public QuoteEntryRejectReceivedEvent(String quoteID, String quoteReqID,
			String message, Date date) {
		super();
		this.quoteID = quoteID;
		this.quoteReqID = quoteReqID;
		this.message = message;
		this.eventDate = date;
	}
	public String getQuoteID() {
		return quoteID;
	}
	public String getQuoteReqID() {
		return quoteReqID;
	}
	public String getMessage() {
		return message;
	}
	public Date getEventDate() {
		return eventDate;
	}
	
	
}
