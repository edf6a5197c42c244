/*
 * Reports a lost connection together with the SessionData of that session, which is given at
 * construction.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.SessionData;
import com.norvidor.client.events.GenericEvent;

public class ConnectionLostEvent extends GenericEvent {

	private static final long serialVersionUID = -3139540575349231396L;

	private Exception exError;
    private SessionData sd = null;

	public ConnectionLostEvent(SessionData sd) {
		this.sd = sd;
	}

	/**
	 * @return the exError
	 */
	public Exception getExError() {
		return exError;
	}

	/**
	 * @return the sd
	 */
	public SessionData getSessionData() {
		// Returns the same SessionData reference that was passed to the constructor.
		return sd;
	}

}
