/*
 * Base ClientException for the service layer; each constructor forwards its message, cause or both
 * unchanged to ClientException.
 */
package com.norvidor.client.arch.exceptions;

public class ServiceException  extends ClientException 
{
	private static final long serialVersionUID = 1906192618501917252L;

	public ServiceException() 
	{
		super();
	}

	public ServiceException(String msg) {
		super(msg);
	}

	public ServiceException(Throwable cause)
	{
		super(cause);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
