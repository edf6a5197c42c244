/*
 * ServiceException for service-manager failures; the two-argument form uses the service class name
 * as the message and keeps the exception as the cause.
 */
package com.norvidor.client.arch.exceptions;

public class ServiceManagerException extends ServiceException
{

	private static final long serialVersionUID = -2101811504568442515L;

	public ServiceManagerException(String desc) 
	{
		super(desc);
	}

	public ServiceManagerException(String serviceClassName, Exception e) 
	{
		super(serviceClassName, e);
	}
}
