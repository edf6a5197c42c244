/*
 * Service exception that carries a caller-supplied message for a command treated as invalid.
 */
package com.norvidor.client.gui.services.excel.dde.exceptions;

import com.norvidor.client.arch.exceptions.ServiceException;

public class InvalidCommandException extends ServiceException{

	public InvalidCommandException(String msg) {
		super(msg);
	}
	
}
