/*
 * Connection state named "Connected", built with or without session data; the no-argument
 * constructor leaves the session data null.
 */
package com.norvidor.client.connection;

import com.norvidor.client.arch.common.SessionData;

public class ConnectedState extends ConnectionState {

	public ConnectedState() {
		sessionData = null;
	}

	public ConnectedState(SessionData anSessionData) {
		sessionData = anSessionData;
	}

	public String getName() {
		return "Connected";
	}

}
