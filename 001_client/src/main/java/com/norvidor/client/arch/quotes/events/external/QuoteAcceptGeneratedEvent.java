/*
 * Immutable event that bundles a quote contribution with the side, size, account, order identifier
 * and timestamp chosen when an acceptance is produced. Every field is set once in the constructor
 * and exposed through getters.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.quotes.PriceType;
import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuoteAcceptGeneratedEvent extends GenericEvent {

	
	private final QuoteContribution quote;
	private final PriceType side;
	private final Size size;
	private final String account;
	private final String clOrdID;
	private final Date eventDate;
	
	/**
	 * The Date reference is kept as passed, so changing that Date object after construction also
	 * changes what getEventDate returns.
	 */
	public QuoteAcceptGeneratedEvent(QuoteContribution quote,
			PriceType side, Size size, String account, String clOrdID, Date eventDate) {
		super();
		this.quote = quote;
		this.side = side;
		this.size = size;
		this.account = account;
		this.clOrdID = clOrdID;
		this.eventDate = eventDate;
	}

	public QuoteContribution getQuote()
	{
		return quote;
	}
	
	public String getAccount() {
		return account;
	}

	public PriceType getSide() {
		return side;
	}

	public Size getSize() {
		return size;
	}
	
	public String getClOrdID() {
		return clOrdID;
	}
	
	public Date getEventDate()
	{
		return eventDate;
	}
	
}
