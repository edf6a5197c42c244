/*
 * Immutable event describing an actioned quote: identifiers, ordered quantity, timestamp and a
 * quote type parsed from text at construction.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.quotes.QuoteContribType;
import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuoteActionedReceivedEvent extends GenericEvent {

	private final String quoteID;
	private final String quoteReqID;
	private final Date eventDate;
	private final Size orderQty;
	private final QuoteContribType quoteType;

	public QuoteActionedReceivedEvent(String quoteID, String quoteReqID, Size orderQty, Date date, String quoteTypeStr) {
		super();
		this.quoteID = quoteID;
		this.quoteReqID = quoteReqID;
		this.eventDate = date;
		this.orderQty = orderQty;
		// Enum.valueOf needs an exact constant name, so an unknown or differently cased string
		// throws IllegalArgumentException and a null string throws NullPointerException, aborting
		// construction.
		this.quoteType = QuoteContribType.valueOf(quoteTypeStr);
	}

	public String getQuoteID() {
		return quoteID;
	}

	public String getQuoteReqID() {
		return quoteReqID;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public Size getOrderQty() {
		return orderQty;
	}

	public QuoteContribType getQuoteType() {
		return quoteType;
	}

}
