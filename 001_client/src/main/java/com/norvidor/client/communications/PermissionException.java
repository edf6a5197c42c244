/*
 * Checked exception for permission problems, offering the usual message and cause constructors of
 * Exception with no extra state.
 */
package com.norvidor.client.communications;

public class PermissionException extends Exception {

	private static final long serialVersionUID = 8783185772200636287L;

	public PermissionException(String msg) {
		super(msg);
	}

	public PermissionException() {
		super();
	}
	
	public PermissionException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public PermissionException(Throwable cause) {
		super(cause);
	}

}
