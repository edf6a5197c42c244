package com.norvidor.client.gui.services.excel.dde.exceptions;

import com.norvidor.client.arch.exceptions.ServiceException;

/**
 * The same account/product/action entry came more than once in one Excel contribution.
 */
public class DuplicateEntryException extends ServiceException
{
	private static final long serialVersionUID = 1L;

	public DuplicateEntryException(String message)
	{
		super(message);
	}
}
