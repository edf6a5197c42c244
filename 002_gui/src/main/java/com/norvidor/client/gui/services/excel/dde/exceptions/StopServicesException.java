package com.norvidor.client.gui.services.excel.dde.exceptions;

import com.norvidor.client.arch.exceptions.ServiceException;

/**
 * Excepción que deberá ser lanzada cuando se quiera detener completamente los
 * servicios.
 */
public class StopServicesException extends ServiceException {

	private static final long serialVersionUID = -4282320999338459717L;

	/**
	 * The message goes straight to ServiceException. No other state is kept.
	 */
	public StopServicesException(String msg) {
		super(msg);
	}
}
