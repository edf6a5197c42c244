/*
 * Abstract base for connection states: each subclass supplies a display name and may hold the
 * session data it was created with.
 */
package com.norvidor.client.connection;

import com.norvidor.client.arch.common.SessionData;

public abstract class ConnectionState {

	protected SessionData sessionData = null;

	protected SessionData getSessionData() {
		return sessionData;
	}

	protected void setSessionData(SessionData sessionData) {
		this.sessionData = sessionData;
	}

	public abstract String getName();

}
