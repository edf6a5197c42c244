/*
 * Carries a quote request's id, symbol, quantity and side, all replaceable through setters; no
 * segment or username is set.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.events.GenericEvent;

public class QuoteRequestResponseEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;
	private String symbol;
	/**
	 * Quantity uses the client's Size type, not BigDecimal as the trade events do.
	 */
	private Size qty;
	/**
	 * Side is a single char taken as given; nothing restricts its value.
	 */
	private char side;
	private String id;

	public QuoteRequestResponseEvent(String id, String symbol, Size qty, char side) {
		this.id = id;
		this.symbol = symbol;
		this.qty = qty;
		this.side = side;
	}

	public Size getQty() {
		return qty;
	}

	public char getSide() {
		return side;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setQty(Size qty) {
		this.qty = qty;
	}

	public void setSide(char side) {
		this.side = side;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
