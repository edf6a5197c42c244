// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) DDE server transaction listener with empty defaults.
package com.neva;

/**
 * Transaction callbacks of a DdeServer; by default every transaction is accepted and no data is given.
 */
public class DdeServerTransactionEventAdaptor {

	public void onAdvStart(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException {
	}

	public void onAdvStop(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException {
	}

	/**
	 * Gives the data of an advised item that changed.
	 */
	public void onAdvReq(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException {
	}

	public void onRequest(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException {
	}

	public void onPoke(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException {
	}

	public void onExecute(DdeServerTransactionEvent e) throws DdeServerTransactionRejectedException {
	}

	public void onException(DdeServerTransactionEvent e) {
	}
}
