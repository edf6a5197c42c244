/*
 * Immutable event describing a trade that came from a quote: timestamp, server-side request
 * identifier, trade identifier, symbol, size, price, the accounts on each side and the
 * contribution type.
 */
package com.norvidor.client.arch.quotes.events.external;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.quotes.QuoteContribType;
import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuotedTradeReceivedEvent extends GenericEvent {
	
	private final Date eventDate;
	private final String quoteReqServerID;
	private final String tradeID;
	private final String symbol;
	private final Size size;
	private final Price price;
	private final String bidAccount; 
	private final String offerAccount;
	/**
	 * Already an enum value here, whereas QuoteActionedReceivedEvent parses its type from a
	 * string.
	 */
	private final QuoteContribType quoteContribType;
	
	
	/**
	 * Arguments are assigned positionally to nine fields with no validation; eventDate comes first
	 * here, while the other dated events in this package take their date after the identifiers.
	 */
	public QuotedTradeReceivedEvent(Date eventDate, String quoteReqServerID, String tradeID, String symbol, Size size, Price price, String bidAccount, String offerAccount, QuoteContribType quoteContribType) {
		super();
		this.eventDate = eventDate;
		this.quoteReqServerID = quoteReqServerID;
		this.tradeID = tradeID;
		this.symbol = symbol;
		this.size = size;
		this.price = price;
		this.bidAccount = bidAccount;
		this.offerAccount = offerAccount;
		this.quoteContribType = quoteContribType;
	}
	public Date getEventDate() {
		return eventDate;
	}
	public String getQuoteReqServerID() {
		return quoteReqServerID;
	}
	public String getSymbol() {
		return symbol;
	}
	public Size getSize() {
		return size;
	}
	public Price getPrice() {
		return price;
	}
	public String getBidAccount() {
		return bidAccount;
	}
	public String getOfferAccount() {
		return offerAccount;
	}
	public String getTradeID() {
		return tradeID;
	}
	public QuoteContribType getQuoteContribType() {
		return quoteContribType;
	}
	
}
