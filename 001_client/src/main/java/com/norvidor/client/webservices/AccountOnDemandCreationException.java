/*
 * Checked exception that carries a Reason constant plus any number of Serializable detail values;
 * nothing is passed to Exception, so the message and cause stay null.
 */
package com.norvidor.client.webservices;

import java.io.Serializable;

public class AccountOnDemandCreationException extends Exception {
	
	public static enum Reason implements Serializable {
		ALIAS_INVALID_VALUE, ALIAS_ALREADY_SET, ALIAS_ALREADY_USED,
		CUIT_INVALID_VALUE, CUIT_UNSET, OWNERSHIP_UNSET,
		MARKET_SEGMENT_NOT_FOUND,
		SYSTEM_ERROR;
	}
	
	private Object[] values;
	private Reason reason;
	
	public AccountOnDemandCreationException(Reason reason, Serializable... values) {
		// The varargs array is kept as given, not copied, and is empty rather than null when only
		// a reason is passed.
		this.values = values;
		this.reason = reason;
	}
	
	public Object[] getValues() {
		return this.values;
	}
	
	public Reason getReason() {
		return this.reason;
	}
}
