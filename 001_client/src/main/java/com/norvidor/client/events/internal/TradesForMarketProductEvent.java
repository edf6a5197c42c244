/*
 * Carries a set of trades fixed at construction; the final field makes getTrades return the very
 * set passed in.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.webservices.dto.Trade;

import java.util.Set;

public class TradesForMarketProductEvent extends GenericEvent {
	private final Set<Trade> trades;

	public TradesForMarketProductEvent(final Set<Trade> trades) {
		this.trades =trades;
	}

	public Set<Trade> getTrades() {
		return trades;
	}

}
