/*
 * Immutable event pairing the identifier of an accepted quote entry with the time of that
 * acceptance; both are set once and only read afterwards.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuoteEntryAcceptReceivedEvent  extends GenericEvent{

	private final String quoteID;
	private final Date eventDate;
	public QuoteEntryAcceptReceivedEvent(String quoteID, Date date) {
		super();
		this.quoteID = quoteID;
		this.eventDate = date;
	}
	public String getQuoteID() {
		return quoteID;
	}
	public Date getEventDate() {
		return eventDate;
	}
	
	
}
