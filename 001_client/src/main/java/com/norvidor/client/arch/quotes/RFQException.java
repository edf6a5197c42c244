/*
 * Checked exception for quote-request failures, offering the standard Exception constructor forms
 * for message, cause and suppression settings.
 */
package com.norvidor.client.arch.quotes;

public class RFQException extends Exception {

	public RFQException() {
	}

	public RFQException(String message) {
		super(message);
	}

	public RFQException(Throwable cause) {
		super(cause);
	}

	public RFQException(String message, Throwable cause) {
		super(message, cause);
	}

	public RFQException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
