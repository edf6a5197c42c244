package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

/**
 * Asks the server for the security list of one symbol, or of every security with "*".
 */
public class ProductDataRequestEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;
	private String symbol;

	public ProductDataRequestEvent(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}
}
