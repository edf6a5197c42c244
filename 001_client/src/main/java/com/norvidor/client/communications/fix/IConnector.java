/*
 * Contract for a FIX connector: connect opens a user's session from QuickFIX/J settings and
 * returns the container that disconnect takes back, send forwards a client event, and failures
 * raise ConnectionException.
 */
package com.norvidor.client.communications.fix;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.GenericEvent;

import quickfix.SessionSettings;

public interface IConnector {
    public SessionDataContainer connect(User user, SessionSettings sessionSettings) throws ConnectionException;
    public void disconnect(SessionDataContainer session) throws ConnectionException;
    public void send(GenericEvent gReqEvt) throws ConnectionException;
    public void setQueueTracingEnabled(boolean queueTracingEnabled);
    public boolean isConnected();
}
