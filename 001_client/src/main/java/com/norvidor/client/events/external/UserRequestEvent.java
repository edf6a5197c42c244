package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.events.GenericEvent;

/**
 * Asks the server for the accounts of a user; translated into a FIX AccountListRequest.
 */
public class UserRequestEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;
	private User user;

	public UserRequestEvent(String market, User user) {
		setSegmentId(market);
		this.user = user;
	}
}
