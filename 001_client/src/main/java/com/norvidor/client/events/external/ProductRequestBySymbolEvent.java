/*
 * Asks for products by a collection of symbols under one request id, reported under the
 * MARKET_DATA category.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.EventCategory;
import com.norvidor.client.events.GenericEvent;

import java.util.Collection;

public class ProductRequestBySymbolEvent extends GenericEvent {

	private static final long serialVersionUID = 7968077465356368055L;
	private final String reqId;
	/**
	 * Kept by reference, so the event sees later changes to the caller's collection; only the
	 * field itself is final.
	 */
	private final Collection<String> symbols;

	public ProductRequestBySymbolEvent(String reqId, Collection<String> symbols) {
		this.symbols = symbols;
		this.reqId = reqId;
	}

	public String getReqId() {
		return reqId;
	}

	public Collection<String> getSymbols() {
		return symbols;
	}

	@Override
	public EventCategory getCategory() {
		return EventCategory.MARKET_DATA;
	}

}
