/*
 * Checked exception that carries only a caller-supplied message and no cause.
 */
package com.norvidor.client.configuration.configurators.exception;

public class NoSuchConfiguratorException extends Exception{
	private static final long serialVersionUID = -2242647112362942672L;

	public NoSuchConfiguratorException(String msg){
		super(msg);
	}
	
}
