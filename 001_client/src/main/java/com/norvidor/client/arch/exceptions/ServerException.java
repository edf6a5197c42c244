/*
 * Checked exception for server-side errors; it carries only a message.
 */
package com.norvidor.client.arch.exceptions;

public class ServerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ServerException(String msg)
	{
		super(msg);
	}
}
