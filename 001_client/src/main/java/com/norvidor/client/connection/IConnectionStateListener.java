/*
 * Callback contract for connection progress: failure and permission reports with a message, and
 * signals for the connecting, connected, disconnecting and disconnected stages.
 */
package com.norvidor.client.connection;

public interface IConnectionStateListener {

	public void connectionFailed(String message, boolean errorProvided);

	public void permissionFailed(String message);

	public void signalConnectingStatus();

	public void signalConnectedStatus(String username);

	public void signalDisconnectingStatus();

	public void signalDisconnectedStatus();

}
