/*
 * Checked exception for a failed connection that may carry a ConnectionFailure code. The
 * constructors that take only a message or only a cause leave the code null.
 */
package com.norvidor.client.communications;

import com.norvidor.client.communications.fix.ConnectionFailure;

public class ConnectionException extends Exception {

	private static final long serialVersionUID = 8783185772200636287L;

	private final ConnectionFailure code;
	
	public ConnectionException(ConnectionFailure code, String msg) {
		super(msg);
		this.code = code;
	}
	
	public ConnectionException(ConnectionFailure code) {
		// The message defaults to the constant's name, for example "TIMEOUT"; a null code throws
		// NullPointerException here.
		this(code, code.toString());
	}

	public ConnectionException(String msg) {
		this(null, msg);
	}

	public ConnectionException() {
		this((ConnectionFailure) null, null);
	}
	
	public ConnectionException(Throwable cause) {
		super(cause);
		this.code = null;
	}

	public ConnectionFailure getCode() {
		return code;
	}

}
