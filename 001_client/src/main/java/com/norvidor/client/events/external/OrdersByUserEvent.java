/*
 * Carries market as segment id and username, plus an internal flag fixed at construction.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

/**
 * Requests the orders of a user in a market.
 */
public class OrdersByUserEvent extends GenericEvent {

	private static final long serialVersionUID = 4093979198175846279L;
	/**
	 * Defaults to true; only the three-argument constructor can change it, and there is no setter.
	 */
	private boolean internal = true;
	
	
	public OrdersByUserEvent(String market, String username) {
		setSegmentId(market);
		setUsername(username);
	}

	public OrdersByUserEvent(String market, String username, boolean internal) {
		setSegmentId(market);
		setUsername(username);
		this.internal = internal;
	}
	
	
	public boolean isInternal() {
		return internal;
	}
	
}
