/*
 * Service exception with a single constructor that requires a message and passes it unchanged to
 * ServiceException; there is no default message.
 */
package com.norvidor.client.gui.ui.exceptions;

import com.norvidor.client.arch.exceptions.ServiceException;

public class PerspectiveNotActiveException extends ServiceException{

	private static final long serialVersionUID = 8106046490782415069L;

	public PerspectiveNotActiveException(String msg) {
		super(msg);
	}
}
