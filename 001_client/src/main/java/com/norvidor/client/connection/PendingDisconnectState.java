/*
 * Connection state named "PendingDisconnect", shaped like the disconnected state: optional session
 * data and a forced flag that starts false and changes only through setForced.
 */
package com.norvidor.client.connection;

import com.norvidor.client.arch.common.SessionData;

public class PendingDisconnectState extends ConnectionState {

	private boolean forced = false;

	public PendingDisconnectState(SessionData anSessionData) {
		sessionData = anSessionData;
	}

	public PendingDisconnectState() {
		sessionData = null;
	}

	public String getName() {
		return "PendingDisconnect";
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public boolean isForced() {
		return forced;
	}

}
