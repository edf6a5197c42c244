/*
 * Checked exception for account update failures. Only the constructor taking a string array stores
 * values; for every other constructor getValues returns null.
 */
package com.norvidor.client.services.connection.manager;

public class AccountUpdateException extends Exception {

	private static final long serialVersionUID = 326494812418973497L;
	private String [] values;

	
	public AccountUpdateException(String msg, Throwable e) {
		super (msg, e);
	}

	public AccountUpdateException(String msg, String [] failedValues) {
		super (msg);
		this.values = failedValues;
	}

	public AccountUpdateException(String msg) {
		super(msg);
	}

	public AccountUpdateException(Throwable cause) {
		super(cause);
	}
	
	public String [] getValues() {
		return this.values;
	}
}
