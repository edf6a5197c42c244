/*
 * Checked exception that adds an int status code to the usual message and cause, read back through
 * getStatus.
 */
package com.norvidor.client.webservices;

public class WSException extends Exception {

	private static final long serialVersionUID = 8783185772200636287L;
	/**
	 * Stays 0 when the exception is built from a message alone or with a cause, because those
	 * constructors never assign it.
	 */
	private int status;

	public WSException(String msg) {
		super(msg);
		status = 0;
	}

	public WSException(int status, String msg) {
		super(msg);
		this.status = status;
	}

	public WSException(int status) {
		super();
		this.status = status;
	}

	public WSException(String message, Throwable cause) {
		super(message, cause);
	}

	public WSException(Throwable cause) {
		super(cause);
	}

	public int getStatus() {
		return status;
	}

}
