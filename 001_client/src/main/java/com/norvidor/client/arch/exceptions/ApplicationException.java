package com.norvidor.client.arch.exceptions;

/**
 * Checked exception for application errors. ClientException is a separate root: callers catch
 * both in one multi-catch.
 */
public class ApplicationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ApplicationException()
	{
		super();
	}

	public ApplicationException(String msg)
	{
		super(msg);
	}

	public ApplicationException(Throwable cause)
	{
		super(cause);
	}

	public ApplicationException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
