/*
 * Checked exception with no behavior of its own. Its four constructors pass an optional message
 * and cause straight to Exception.
 */
package com.norvidor.client.util;

public class ConfigurationFileException extends Exception {

	public ConfigurationFileException() {
	}

	public ConfigurationFileException(String message) {
		super(message);
	}

	public ConfigurationFileException(Throwable cause) {
		super(cause);
	}

	public ConfigurationFileException(String message, Throwable cause) {
		super(message, cause);
	}

}
