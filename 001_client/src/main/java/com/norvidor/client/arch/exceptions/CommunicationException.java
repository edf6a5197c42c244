/*
 * Checked exception for communication failures, outside the ClientException hierarchy.
 */
package com.norvidor.client.arch.exceptions;

public class CommunicationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CommunicationException()
	{
		super();
	}

	public CommunicationException(String msg)
	{
		super(msg);
	}
}
