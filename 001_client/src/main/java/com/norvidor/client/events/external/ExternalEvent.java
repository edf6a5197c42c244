/*
 * Plain event with market as segment id; the constructors set market and username, market only, or
 * neither, leaving the rest null.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

public class ExternalEvent extends GenericEvent {

	private static final long serialVersionUID = -6713081255023676890L;

	public ExternalEvent(String market, String username) {
		setSegmentId(market);
		setUsername(username);
	}

	public ExternalEvent(String market) {
		setSegmentId(market);
	}

	public ExternalEvent() {

	}

}
