package com.norvidor.client.gui.ui.banks;

/**
 * Thrown by a ComboValidator when the text cannot be autocompleted.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String msg) {
		super(msg);
	}
}
