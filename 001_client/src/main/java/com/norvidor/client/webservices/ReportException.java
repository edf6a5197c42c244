/*
 * A checked exception built around a cause, with or without a message of its own.
 */
package com.norvidor.client.webservices;

public class ReportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportException(Throwable cause) {
		super(cause);
	}

	public ReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
