// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) DDE client transaction event.
package com.neva;

/**
 * Data of an advised item that the server pushed, or the loss of the connection.
 */
public class DdeClientTransactionEvent {
	private final String item;
	private final byte[] ddeData;
	private final Exception lastException;

	DdeClientTransactionEvent(String item, byte[] ddeData, Exception lastException) {
		this.item = item;
		this.ddeData = ddeData;
		this.lastException = lastException;
	}

	public String getItem() {
		return item;
	}

	public byte[] getDdeData() {
		return ddeData;
	}

	public Exception getLastException() {
		return lastException;
	}
}
