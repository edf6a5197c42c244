/*
 * Holds an exception for listeners to read or rethrow.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

public class ExcelExceptionEvent extends GenericEvent {

	private static final long serialVersionUID = -1086025971256926864L;

	Exception exception;

	public ExcelExceptionEvent(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Rethrows the stored exception unchanged; if it is null the throw raises
	 * NullPointerException.
	 */
	public void throwException() throws Exception {
		throw exception;
	}

}
