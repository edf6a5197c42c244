/*
 * Reports a forced disconnection together with the SessionData of that session.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.SessionData;
import com.norvidor.client.events.GenericEvent;

public class ForcedDisconnectionEvent extends GenericEvent {

	private Exception exError;
    private SessionData sd = null;

	/**
	 * Private, so callers must use the SessionData constructor, which chains here first.
	 */
	private ForcedDisconnectionEvent() {
	}

	public ForcedDisconnectionEvent(SessionData sd) {
	    this();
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
        return sd;
    }
	

}
