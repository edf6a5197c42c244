/*
 * Checked exception for password-change failures; its four constructors hand the message and cause
 * straight to Exception and add no state.
 */
package com.norvidor.client.webservices;

@SuppressWarnings("serial")
public class ChangePasswordException extends Exception {

	public ChangePasswordException(){
		super();
	}

	public ChangePasswordException(String string, Throwable cause) {
		super(string, cause);
	}

	public ChangePasswordException(String string) {
		super(string);
	}

	public ChangePasswordException(Throwable cause) {
		super(cause);
	}
	
}
