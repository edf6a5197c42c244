package com.norvidor.client.gui.ui.exceptions;

import com.norvidor.client.arch.exceptions.ServiceException;

/**
 * Un error en una contribucion de un cliente excel
 *
 */
public class ExcelContributionException extends ServiceException {

	 
	/**
	 * Fixed serial version so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = -4527951562573751200L;

	public ExcelContributionException(String msg) {
		super(msg);
	}
	
	/**
	 * Without a message, the fixed Spanish text about an Excel contribution error is used.
	 */
	public ExcelContributionException() {
		super("Error de Contribuci\u00f3n Excel");
	}
}
