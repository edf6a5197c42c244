/*
 * Immutable event recording a generated decline: the response identifier, the quote result, the
 * requesting account and the timestamp, all assigned once in the constructor.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.arch.quotes.QuoteResult;
import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuoteDeclineGeneratedEvent extends GenericEvent {

	private final String quoteRespID;
	private final QuoteResult quoteResult;
	private final String requestAccount;
	private final Date eventDate;
	
	/**
	 * Parameters come in the order response ID, result, account, date; the body assigns
	 * quoteResult before quoteRespID, but each argument still lands in its matching field.
	 */
	public QuoteDeclineGeneratedEvent(String quoteRespID,
			QuoteResult quoteResult, String requestAccount, Date eventDate) {
		super();
		this.quoteResult = quoteResult;
		this.quoteRespID = quoteRespID;
		this.requestAccount = requestAccount;
		this.eventDate = eventDate;
	}

	public String getQuoteRespID()
	{
		return quoteRespID;
	}
	
	public QuoteResult getQuoteResult() {
		return quoteResult;
	}

	public String getRequestAccount() {
		return requestAccount;
	}

	public Date getEventDate() {
		return eventDate;
	}
	
	
}
