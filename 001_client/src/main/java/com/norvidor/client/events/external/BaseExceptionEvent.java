/*
 * Wraps an exception in an event with placeholder source and no segment or username.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

public class BaseExceptionEvent extends GenericEvent {

	private final Exception exception;

	public BaseExceptionEvent(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

}
