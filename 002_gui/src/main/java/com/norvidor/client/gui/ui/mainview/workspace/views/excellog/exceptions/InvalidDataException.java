package com.norvidor.client.gui.ui.mainview.workspace.views.excellog.exceptions;

import com.norvidor.client.arch.exceptions.ApplicationException;

/**
 * 
 * Class description: Thrown when invalid data is set onto a property</p> 
 * 
 */
public class InvalidDataException extends ApplicationException
{
	/**
	 * Carries only a message, with no cause attached.
	 */
	public InvalidDataException(String msg)
	{
		super(msg);
	}
}
