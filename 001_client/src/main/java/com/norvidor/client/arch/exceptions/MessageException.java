/*
 * CommunicationException subtype that only forwards an optional message text to its parent
 * constructor.
 */
package com.norvidor.client.arch.exceptions;

public class MessageException extends CommunicationException 
{

	private static final long serialVersionUID = 1548883845686747431L;
	public MessageException() 
	{
		super();
	}

	public MessageException(String text) 
	{
		super(text);
	}
}
