/*
 * OrderException subtype; the two-argument form stores the order id, which
 * OrderException.getMessage appends to the text.
 */
package com.norvidor.client.arch.exceptions;

public class NoSuchOrderException extends OrderException 
{
	private static final long serialVersionUID = -3367506028259917276L;

	public NoSuchOrderException(String msg) {
		super(msg);
	}

	public NoSuchOrderException(String orderId, String msg) {
		super(orderId, msg);
	}	
}
