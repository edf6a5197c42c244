/*
 * A checked exception that carries only a message text and no cause.
 */
package com.norvidor.client.services.connection.manager;

public class AccountCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AccountCreationException(String msg) {
		super(msg);
	}
}
