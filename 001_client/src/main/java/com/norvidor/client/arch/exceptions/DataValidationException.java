package com.norvidor.client.arch.exceptions;

/**
 * A value typed by the user is invalid. The message tells why and the title names the error, as
 * shown in the error dialog.
 */
public class DataValidationException extends ClientException
{
	private static final long serialVersionUID = 1L;
	private final String title;

	public DataValidationException(String msg, String title)
	{
		super(msg);
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}
}
