/*
 * Immutable event reporting the rejection of an order placed against a quote, keyed by its client
 * order identifier, with a message and timestamp fixed at construction.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuotedOrderRejectReceivedEvent extends GenericEvent {

	private final String clOrdID;
	private final String message;
	private final Date eventDate;
	public QuotedOrderRejectReceivedEvent(String clOrdID, String message,
			Date date) {
		super();
		this.clOrdID = clOrdID;
		this.message = message;
		this.eventDate = date;
	}
	public String getClOrdID() {
		return clOrdID;
	}
	public String getMessage() {
		return message;
	}
	public Date getEventDate() {
		return eventDate;
	}

	
}
