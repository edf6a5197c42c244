/*
 * Lists the two categories events report; GenericEvent defaults to GENERAL.
 */
package com.norvidor.client.events;

public enum EventCategory {
	GENERAL,
	MARKET_DATA
}
