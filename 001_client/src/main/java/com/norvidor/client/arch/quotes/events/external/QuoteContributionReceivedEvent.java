/*
 * Event carrying a received quote contribution with its timestamp; the timestamp is fixed, while
 * the contribution can be replaced after construction through its setter.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuoteContributionReceivedEvent extends GenericEvent {

	/**
	 * Not final, unlike eventDate, because setQuote may swap it.
	 */
	private QuoteContribution quote;
	private final Date eventDate;

	public QuoteContributionReceivedEvent(QuoteContribution quote, Date date) {
		this.quote = quote;
		this.eventDate = date;
	}

	public QuoteContribution getQuote() {
		return quote;
	}

	public void setQuote(QuoteContribution quote) {
		this.quote = quote;
	}

	public Date getEventDate() {
		return eventDate;
	}
	

}
