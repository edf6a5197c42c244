/*
 * Carries a set of market strings, which is held by reference and returned unchanged by
 * getMarkets.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

import java.util.Set;

public class MarketsEvent extends GenericEvent {

	private final Set<String> markets;

	public MarketsEvent(Set<String> markets) {
		this.markets = markets;
	}

	/**
	 * @return the markets
	 */
	public Set<String> getMarkets() {
		return markets;
	}

}
