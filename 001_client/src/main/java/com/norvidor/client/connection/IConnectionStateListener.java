package com.norvidor.client.connection;

/**
 * Callbacks for connection lifecycle changes and failures.
 */
public interface IConnectionStateListener {

	public void connectionFailed(String message, boolean accountLocked);

	public void permissionFailed(String message);

	public void signalConnectingStatus();

	public void signalConnectedStatus(String newSessionId);

	public void signalDisconnectingStatus();

	public void signalDisconnectedStatus();

}
