/*
 * Application exception, not a ServiceException, whose only constructor passes the caller's
 * message unchanged to ApplicationException.
 */
package com.norvidor.client.gui.ui.exceptions;

import com.norvidor.client.arch.exceptions.ApplicationException;

public class ViewNotPresentException extends ApplicationException{

	private static final long serialVersionUID = 2772803572019740580L;

	public ViewNotPresentException(String msg) {
		super(msg);
	}
}
