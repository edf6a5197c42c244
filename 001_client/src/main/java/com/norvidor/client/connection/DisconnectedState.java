/*
 * Connection state named "Disconnected", with optional session data and a forced flag that stays
 * false until setForced changes it.
 */
package com.norvidor.client.connection;

import com.norvidor.client.arch.common.SessionData;

public class DisconnectedState extends ConnectionState {

	private boolean forced = false;

	public DisconnectedState(SessionData anSessionData) {
		sessionData = anSessionData;
	}

	public DisconnectedState() {
		sessionData = null;
	}

	public String getName() {
		return "Disconnected";
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public boolean isForced() {
		return forced;
	}
}
