package com.norvidor.client.configuration.exceptions;

/**
 * Error reading or saving the configuration. The edition, when given, is the text meant for the
 * user; getEdition returns null otherwise.
 */
public class ConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;
	private String edition;

	public ConfigurationException(String msg)
	{
		super(msg);
	}

	public ConfigurationException(Throwable cause)
	{
		super(cause);
	}

	public ConfigurationException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public ConfigurationException(String msg, String edition)
	{
		super(msg);
		this.edition = edition;
	}

	public String getEdition()
	{
		return edition;
	}
}
