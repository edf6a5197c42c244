/*
 * ServiceException subtype whose one-argument constructor builds a Spanish message naming the
 * given parameter; the no-argument form sets no message.
 */
package com.norvidor.client.arch.exceptions;

public class ConfigurationParamException extends ServiceException
{

	private static final long serialVersionUID = 1849621051732118375L;
	
	public ConfigurationParamException() 
	{
		super();
	}
	
	public ConfigurationParamException(String param) 
	{
		super("Error :El parámetro " + param + " es incorrecto");
	}

}
