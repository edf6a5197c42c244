// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) DDE server connection listener with empty defaults.
package com.neva;

/**
 * Connection callbacks of a DdeServer; by default every connection is accepted and nothing is done.
 */
public class DdeServerConnectionEventAdaptor {

	/**
	 * Throw to refuse the connection.
	 */
	public void onConnect(DdeServerConnectionEvent e) throws DdeServerConnectionRejectedException {
	}

	public void onDisconnect(DdeServerConnectionEvent e) {
	}

	public void onRegister(DdeServerConnectionEvent e) {
	}

	public void onUnregister(DdeServerConnectionEvent e) {
	}

	public void onException(DdeServerConnectionEvent e) {
	}
}
