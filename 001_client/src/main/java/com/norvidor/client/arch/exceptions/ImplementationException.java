/*
 * ApplicationException for a class that does not correctly implement an interface; the two-class
 * constructor builds a Spanish message from both Class.getName values.
 */
package com.norvidor.client.arch.exceptions;

public class ImplementationException extends ApplicationException 
{
	private static final long serialVersionUID = -5036140481325323239L;

	public ImplementationException(Class<?> implementor, Class<?> implInterface) 
	{
		super(implementor.getName() + " no implementa correctamente " + implInterface.getName());
	}

	public ImplementationException() 
	{
		super();
	}
}
