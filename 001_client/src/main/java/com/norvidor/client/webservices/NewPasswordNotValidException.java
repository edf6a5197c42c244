/*
 * Checked exception with no state of its own; its four constructors pass message and cause
 * unchanged to Exception, in the usual combinations.
 */
package com.norvidor.client.webservices;

public class NewPasswordNotValidException extends Exception {
	private static final long serialVersionUID = 1L;
		
	public NewPasswordNotValidException () {
		super();
	}
	
	public NewPasswordNotValidException(String string) {
		super(string);
	}
	
	public NewPasswordNotValidException(Throwable cause) {
		super(cause);
	}
	
	public NewPasswordNotValidException(String string, Throwable cause) {
		super(string, cause);
	}
}
