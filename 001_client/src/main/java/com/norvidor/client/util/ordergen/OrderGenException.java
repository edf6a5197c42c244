/*
 * Checked exception raised when a round cannot be prepared, carrying only a message.
 */
package com.norvidor.client.util.ordergen;

public class OrderGenException extends Exception {
	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	
	public OrderGenException(String message) {
		super(message);
	}
}
