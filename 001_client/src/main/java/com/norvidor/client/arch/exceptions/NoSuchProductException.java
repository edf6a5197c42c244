/*
 * ServiceException subtype whose single constructor passes its text straight through as the
 * message.
 */
package com.norvidor.client.arch.exceptions;

public class NoSuchProductException extends ServiceException 
{
	private static final long serialVersionUID = 2266716625258115868L;

	public NoSuchProductException(String s) {
		super(s);
	}
	

}
