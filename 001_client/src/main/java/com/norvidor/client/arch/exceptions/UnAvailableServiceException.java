/*
 * ServiceException subtype whose only constructor takes the message text.
 */
package com.norvidor.client.arch.exceptions;

public class UnAvailableServiceException extends ServiceException
{
	public UnAvailableServiceException(String msg) 
	{
		super(msg);
	}
}
