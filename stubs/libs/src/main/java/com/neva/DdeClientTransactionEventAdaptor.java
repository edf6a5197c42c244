// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) DDE client listener with empty defaults.
package com.neva;

/**
 * Callbacks of a DdeClient; by default nothing is done.
 */
public class DdeClientTransactionEventAdaptor {

	public void onAdviseData(DdeClientTransactionEvent e) {
	}

	/**
	 * The server closed the connection.
	 */
	public void onDisconnect(DdeClientTransactionEvent e) {
	}

	/**
	 * A callback threw; the event carries what it threw.
	 */
	public void onException(DdeClientTransactionEvent e) {
	}
}
