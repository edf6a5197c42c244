/*
 * Holds an exception with the account it concerns, plus an optional original client order id set
 * after construction; listeners can read or rethrow the exception.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

public class ExceptionEvent extends GenericEvent {

	private static final long serialVersionUID = -1086025971256926864L;

	Exception exception;
	private String accountId;
	private String origClOrdID;

	public ExceptionEvent(Exception exception, String accountId) {
		this.exception = exception;
		this.accountId = accountId;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Rethrows the stored exception unchanged; a null exception turns into a NullPointerException.
	 */
	public void throwException() throws Exception {
		throw exception;
	}

	public String getAccountId() {
		return accountId;
	}

	protected void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getOrigClOrdID() {
		return origClOrdID;
	}

	public void setOrigClOrdID(String origClOrdID) {
		this.origClOrdID = origClOrdID;
	}
}
