/*
 * Event for a received pass on a quote request: the timestamp is final, while the request
 * identifier stays settable after construction through setQuoteReqID.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuotePassReceivedEvent extends GenericEvent {

	private String quoteReqID;
	private final Date eventDate;

	public QuotePassReceivedEvent(String quoteReqID, Date date) {
		super();
		this.quoteReqID = quoteReqID;
		this.eventDate = date;
		
	}

	public String getQuoteReqID() {
		return quoteReqID;
	}

	public void setQuoteReqID(String quoteReqID) {
		this.quoteReqID = quoteReqID;
	}

	public Date getEventDate() {
		return eventDate;
	}

}
